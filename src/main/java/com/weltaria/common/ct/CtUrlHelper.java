package com.weltaria.common.ct;

import com.weltaria.common.UserApp;

/**
 * Finds the app's resources by type and name.
 */
public class CtUrlHelper {
    /**
     * The resource id, or -1 when there is none.
     */
    public static int getIdByName(String type, String name) {
        int id = UserApp.curApp().getResources().getIdentifier(name, type, UserApp.curApp().getPackageName());
        return id == 0 ? -1 : id;
    }
}
