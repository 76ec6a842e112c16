/*
 * Builds NativeBannerView through its Builder and renders it with a callback that appends
 * "success" or "fail" to results. The tests then inspect the view tree that results. texts walks
 * that tree depth first and collects the text of every TextView, so a test can check which strings
 * were laid out without knowing the layout. The image style is checked for its bitmap,
 * description, button and five-elements line, the video style for its video view and title, and an
 * unknown render type for a failure.
 */
package com.jh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeBannerViewTest {
    /**
     * Field initialisers run for each test, since JUnit makes a new instance per test method, so
     * each test gets its own Activity and an empty results list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();

    /**
     * Both callbacks append to the same list, so a test that renders twice sees the two outcomes
     * in order.
     */
    private NativeBannerView render(NativeBannerView.Builder builder) {
        NativeBannerView view = builder.build(activity);
        view.render(new NativeBannerView.OnRenderCallback() {
            @Override
            public void onRenderSuccess(NativeBannerView banner) {
                results.add("success");
            }

            @Override
            public void onRenderFail(String msg) {
                results.add("fail");
            }
        });
        return view;
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        // The loop body runs only when view is a ViewGroup; a view's own text is added before its
        // children's.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    @Test
    public void theImageStyleShowsTheImageTheDescriptionTheButtonAndTheFiveElements() {
        Bitmap image = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        NativeBannerView.DisplayFiveElementsBean elements = new NativeBannerView.DisplayFiveElementsBean();
        elements.setAppName("App");
        elements.setDeveloperName("Dev");
        elements.setAppVersion("1.0");
        NativeBannerView view = render(new NativeBannerView.Builder().setRenderType(NativeBannerView.Builder.IMAGE_TYPE).setImageBitmap(image)
                .setTitle("Title").setDescription("Desc").setCtaText("Open")
                .setDisplayFiveElements(true).setDisplayFiveElementsBean(elements));
        assertEquals(List.of("success"), results);
        // The first view in the image-or-video list is an ImageView showing the very bitmap passed
        // in, checked by identity.
        ImageView imageView = (ImageView) view.getImageOrVideoViewList().get(0);
        assertSame(image, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
        List<String> texts = texts(view);
        // In the image style the title does not appear as text, while the description and the
        // button text do.
        assertTrue(texts.toString(), texts.contains("Desc") && texts.contains("Open") && !texts.contains("Title"));
        // The three elements set are joined into one line between bars, with the version after its
        // label.
        assertTrue(texts.toString(), texts.contains("| App | Dev | 版本：1.0 |"));
    }

    @Test
    public void theVideoStyleHoldsTheVideoViewAndAnUnknownStyleFails() {
        View video = new View(activity);
        NativeBannerView view = render(new NativeBannerView.Builder().setRenderType(NativeBannerView.Builder.VIDEO_TYPE).setVideoView(video)
                .setTitle("Title").setCtaText("Open"));
        assertSame(video, view.getImageOrVideoViewList().get(0));
        assertTrue(texts(view).contains("Title"));

        // Render type 7 matches neither style, so the callback reports failure and results ends as
        // "success" then "fail".
        render(new NativeBannerView.Builder().setRenderType(7));
        assertEquals(List.of("success", "fail"), results);
    }
}
