package com.jd.ad.sdk.nativead;

import android.view.View;

/**
 * Stand-in of the JD SDK's native interaction listener (not JD's code): exposure, click and close
 * of a registered native ad.
 */
public interface JADNativeInteractionListener {
    void onExposure();

    void onClick(View view);

    void onClose(View view);
}
