package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.function.Consumer;

/**
 * Stand-in helper shared by the ad network SDK stand-ins (not the networks' code): the settings of
 * the ads they serve. The image URL is the system property standin.ad.image.url, pointed at the
 * local server; when it is empty the networks answer "no ad". The ads' eCPM, in the network's own
 * unit, is the system property standin.ad.ecpm (0 when unset).
 */
public final class StandInAds {
    public static final String URL_PROPERTY = "standin.ad.image.url";
    public static final String ECPM_PROPERTY = "standin.ad.ecpm";
    private static RequestQueue queue;

    private StandInAds() {
    }

    public static String url() {
        return System.getProperty(URL_PROPERTY, "");
    }

    public static int ecpm() {
        return Integer.parseInt(System.getProperty(ECPM_PROPERTY, "0"));
    }

    /**
     * Fetches the ad image and hands it over on the main thread: null when no image is set or the
     * fetch failed.
     */
    public static synchronized void fetch(Context context, Consumer<Bitmap> callback) {
        if (TextUtils.isEmpty(url())) {
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(null));
            return;
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue.add(new ImageRequest(url(), callback::accept, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.ARGB_8888, error -> callback.accept(null)));
    }

    /**
     * The plain view of a stand-in ad: the image, described by network and placement.
     */
    public static ImageView view(Context context, Bitmap image, String description) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(image);
        view.setContentDescription(description);
        return view;
    }

    /**
     * Runs an ad's exposure on the main thread once its view is on screen (attached to a window),
     * and not when the view was taken off the screen before it ran.
     */
    public static void whenOnScreen(View view, Runnable onScreen) {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable exposure = () -> {
            if (view.isAttachedToWindow()) {
                onScreen.run();
            }
        };
        if (view.isAttachedToWindow()) {
            main.post(exposure);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                main.post(exposure);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
