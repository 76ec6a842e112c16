/*
 * Static pass-through to whatever SensitiveWordProvider DBTRouter supplies, looked up again on
 * each call and kept in no field. When the lookup gives null, every method returns without acting,
 * and getSensitiveWord returns null.
 */
package com.weltaria.common.helper;

import com.lorlatra.annotation.router.DBTRouter;
import com.weltaria.common.utils.ComCallbackOne;
import com.weltaria.route.sensitiveword.SensitiveWordProvider;

import java.util.Set;

public class SensitiveWordHelper {
    public static void init() {
        SensitiveWordProvider sensitiveWordProvider = DBTRouter.getInstance().getSingleProvider(SensitiveWordProvider.class);
        if (sensitiveWordProvider != null) {
            sensitiveWordProvider.init();
        }
    }

    public static Set<String> getSensitiveWord(String txt) {
        SensitiveWordProvider sensitiveWordProvider = DBTRouter.getInstance().getSingleProvider(SensitiveWordProvider.class);
        if (sensitiveWordProvider != null) {
            return sensitiveWordProvider.getSensitiveWord(txt);
        }
        // Null here means no provider was found, so callers must null-check before iterating
        // rather than expect an empty set.
        return null;
    }

    public static void getSensitiveWordByUrl(String url, ComCallbackOne<String> callback) {
        SensitiveWordProvider sensitiveWordProvider = DBTRouter.getInstance().getSingleProvider(SensitiveWordProvider.class);
        if (sensitiveWordProvider != null) {
            // Without a provider the callback is never invoked, so code waiting on it gets no
            // result and no error.
            sensitiveWordProvider.getSensitiveWordByUrl(url, callback);
        }
    }

    public static void loadNewSensitiveWord() {
        SensitiveWordProvider sensitiveWordProvider = DBTRouter.getInstance().getSingleProvider(SensitiveWordProvider.class);
        if (sensitiveWordProvider != null) {
            sensitiveWordProvider.loadNewSensitiveWord();
        }
    }

    public static void checkThirdSensitiveInfo(int type, String checkInfo, String scene, ComCallbackOne<String> cb) {
        SensitiveWordProvider sensitiveWordProvider = DBTRouter.getInstance().getSingleProvider(SensitiveWordProvider.class);
        if (sensitiveWordProvider != null) {
            // As with the URL lookup, cb stays uncalled when no provider exists.
            sensitiveWordProvider.checkThirdSensitiveInfo(type, checkInfo, scene, cb);
        }
    }
}
