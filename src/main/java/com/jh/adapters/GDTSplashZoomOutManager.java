package com.jh.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;

/**
 * Keeps a GDT splash that was shown, and zooms it out into a small window at the bottom-right
 * of the next page (GDTAdApp.showGDTVSplashWindow). Each saved splash is zoomed out once.
 */
public class GDTSplashZoomOutManager {
    /** Length of the zoom-out animation. */
    public static final int ANIMATION_MILLIS = 500;
    private static final int MARGIN_DP = 16;
    private static GDTSplashZoomOutManager instance;

    private SplashAD splashAD;
    private View splashView;
    private int timeNumberClose;
    private ViewGroup zoomViewContainer;

    /** Told when the zoom-out animation starts and ends. */
    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }

    public static synchronized GDTSplashZoomOutManager getInstance() {
        if (instance == null) {
            instance = new GDTSplashZoomOutManager();
        }
        return instance;
    }

    /**
     * Saves a shown GDT splash: the ad, the full-screen view it was shown in, and the seconds
     * after which the small window is closed.
     */
    public synchronized void setSplashInfo(SplashAD splashAD, View splashView, int timeNumberClose) {
        this.splashAD = splashAD;
        this.splashView = splashView;
        this.timeNumberClose = timeNumberClose;
    }

    public synchronized SplashAD getSplashAD() {
        return splashAD;
    }

    /** The small window of the last zoom-out, or null. */
    public ViewGroup getZoomViewContainer() {
        return zoomViewContainer;
    }

    public int getTimeNumberClose() {
        return timeNumberClose;
    }

    /**
     * Moves the saved splash view into a small window added to contentView and animates it from
     * full size down to that window. Returns the window, or null when no splash is saved.
     */
    public ViewGroup startZoomOut(ViewGroup decorView, ViewGroup contentView, final AnimationCallBack callBack) {
        View view;
        synchronized (this) {
            view = splashView;
            // Cleared now so the splash is zoomed out only once; the close time stays for the caller.
            splashAD = null;
            splashView = null;
        }
        if (view == null || contentView == null) {
            return null;
        }
        Context context = contentView.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        View screen = decorView != null ? decorView : contentView;
        int screenW = size(screen.getWidth(), dm.widthPixels);

        // Start: where and how big the splash view is now, relative to contentView.
        int[] from = new int[2];
        int[] content = new int[2];
        if (view.isAttachedToWindow()) {
            view.getLocationOnScreen(from);
        }
        contentView.getLocationOnScreen(content);
        int fromW = size(view.getWidth(), screenW);
        int fromH = size(view.getHeight(), size(screen.getHeight(), dm.heightPixels));
        float fromX = from[0] - content[0];
        float fromY = from[1] - content[1];

        // End: a third of the screen width, same aspect, at the bottom-right with a margin.
        int toW = Math.max(1, screenW / 3);
        int toH = Math.max(1, Math.round(toW * (float) fromH / fromW));
        int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP, dm));
        float toX = size(contentView.getWidth(), screenW) - toW - margin;
        float toY = size(contentView.getHeight(), dm.heightPixels) - toH - margin;

        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        FrameLayout container = new FrameLayout(context);
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(container, new ViewGroup.LayoutParams(toW, toH));
        zoomViewContainer = container;

        // The window starts scaled up over the splash's old place and shrinks into its corner.
        container.setPivotX(0);
        container.setPivotY(0);
        container.setScaleX(fromW / (float) toW);
        container.setScaleY(fromH / (float) toH);
        container.setTranslationX(fromX);
        container.setTranslationY(fromY);
        if (callBack != null) {
            callBack.animationStart(ANIMATION_MILLIS);
        }
        container.animate().scaleX(1f).scaleY(1f).translationX(toX).translationY(toY)
                .setDuration(ANIMATION_MILLIS)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean ended;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (ended) {
                            return;
                        }
                        ended = true;
                        if (callBack != null) {
                            callBack.animationEnd();
                        }
                    }
                })
                .start();
        return container;
    }

    /** The measured size, or the fallback when not laid out yet. */
    private static int size(int measured, int fallback) {
        return measured > 0 ? measured : Math.max(1, fallback);
    }
}
