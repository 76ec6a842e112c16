package com.bytedance.sdk.openadsdk.mediation.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in of the TT (Pangle/CSJ) mediation layer's native ad info (not TT's code): the texts and
 * image of the native ad an express banner is built from, and registerView(), which binds the
 * texts into the views named by the binder and reports clicks on the given views and the show
 * once the container is on screen through the express ad's listener.
 */
public interface IMediationNativeAdInfo {
    String getTitle();

    String getDescription();

    String getActionText();

    String getSource();

    String getImageUrl();

    String getIconUrl();

    int getAdImageMode();

    void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews,
                      View dislikeView, MediationViewBinder viewBinder);
}
