/*
 * Builds an ad banner in code from the settings held in a Builder. render reads the builder's
 * render type and lays out one of two designs: three copies of one bitmap beside a call-to-action
 * button, or a supplied video view with title, description and button. Either design can add an
 * ad-source label and an app-info row. Each layout method appends the views it creates to three
 * lists exposed through getters, then hands this view to OnRenderCallback.onRenderSuccess. The
 * expected order is Builder setters, build, render once, then destroyNativeView; calling render
 * again without destroying first adds a second set of children and appends to the same lists.
 */
package com.jh.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.utils.DAULogger;
import com.weltaria.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义原生横幅视图
 */
public class NativeBannerView extends RelativeLayout {

    /**
     * Prefixed to every message passed through log().
     */
    private final String TAG = "NativeBannerView";

    /**
     * Kept so every child view created during rendering uses the same Context the banner was
     * constructed with.
     */
    private Context context = null;
    /**
     * Source of all content and flags; render and destroyNativeView both read it at call time
     * rather than a copy taken at construction.
     */
    private Builder builder = null;
    /**
     * Set by render before dispatching, because both layout methods report success through this
     * field at their very end.
     */
    private OnRenderCallback onRenderCallback = null;
    // 按钮抖动动画，销毁时取消
    private ObjectAnimator shakeAnimator = null;

    /**
     * Converted with dip2px and multiplied by bannerScaleSize to give the root height in both
     * layouts, so a scale of 1.5 yields the pixel size of 84dp.
     */
    private final int BASIC_BANNER_HEIGHT = 56; // 基础banner高度 56dp

    //文字视图列表
    private List<View> textViewList = new ArrayList<>();
    //按钮视图列表
    private List<View> btnViewList = new ArrayList<>();
    //图片或者视频视图列表
    private List<View> imageOrVideoViewList = new ArrayList<>();


    /**
     * Returns the live list the render methods append to, so views added later and the clear() in
     * destroyNativeView are visible through a reference obtained earlier.
     */
    public List<View> getTextViewList() {
        return textViewList;
    }

    /**
     * Replaces the list outright; a later render appends into the supplied list and
     * destroyNativeView clears it, so the caller's list is modified in place.
     */
    public void setTextViewList(List<View> textViewList) {
        this.textViewList = textViewList;
    }

    public List<View> getBtnViewList() {
        return btnViewList;
    }

    public void setBtnViewList(List<View> btnViewList) {
        this.btnViewList = btnViewList;
    }

    public List<View> getImageOrVideoViewList() {
        return imageOrVideoViewList;
    }

    public void setImageOrVideoViewList(List<View> imageOrVideoViewList) {
        this.imageOrVideoViewList = imageOrVideoViewList;
    }

    /**
     * Returns the same Builder instance passed in, so setter calls on it affect the next render or
     * destroy.
     */
    public Builder getBuilder() {
        return builder;
    }

    /**
     * Swapping the builder between render and destroyNativeView changes which cleanup branch runs,
     * since the branch is chosen from the current builder's render type.
     */
    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Only stores its arguments; nothing is added or laid out until render is called.
     */
    public NativeBannerView(Context mContext, Builder builder) {
        super(mContext);
        this.context = mContext;
        this.builder = builder;
    }

    /**
     * The callback is stored before the switch because both layout methods call
     * onRenderCallback.onRenderSuccess when done. Success is reported synchronously, inside this
     * call.
     */
    public void render(OnRenderCallback mOnRenderCallback) {
        this.onRenderCallback = mOnRenderCallback;

        // Only IMAGE_TYPE and VIDEO_TYPE build anything; any other value, for example 2, adds no
        // children and reports failure through the parameter directly.
        switch (builder.getRenderType()) {
            case Builder.IMAGE_TYPE:
                renderImageViewBanner();
                break;
            case Builder.VIDEO_TYPE:
                renderVideoViewBanner();
                break;
            default:
                log("请传入正确的渲染横幅类型");
                mOnRenderCallback.onRenderFail("请传入正确的渲染横幅类型");
                break;
        }
    }

    //获得广告信息
    private RelativeLayout getDisplayFiveElementsView() {
        // Builds one row of three single-line gray labels, the app info, a privacy label and a
        // permission label, chained left to right with RIGHT_OF. Both render methods call it only
        // when displayFiveElements is true, and it reads the bean without a null check, so a bean
        // must be set in that case.
        String appInfoStr = "";
        RelativeLayout container = new RelativeLayout(context);
        container.setId(View.generateViewId());
        // 组合显示五要素信息
        DisplayFiveElementsBean displayFiveElementsBean = builder.getDisplayFiveElementsBean();
        // Each part is prefixed with a separator only when present, and the version part always
        // ends with " |". With name "Foo" and empty developer and version this gives "| Foo |";
        // with all three empty it gives just " |".
        String appName =
                TextUtils.isEmpty(displayFiveElementsBean.getAppName()) ? "" : "| " + displayFiveElementsBean.getAppName();
        String developerName =
                TextUtils.isEmpty(displayFiveElementsBean.getDeveloperName()) ? "" : " | " + displayFiveElementsBean.getDeveloperName();
        String appVersion =
                TextUtils.isEmpty(displayFiveElementsBean.getAppVersion()) ? " |" : " | 版本：" + displayFiveElementsBean.getAppVersion() + " |";
        appInfoStr = appName + developerName + appVersion;
        TextView appInfoTv = new TextView(context);
        appInfoTv.setText(appInfoStr);
        // The size is the pixel count of 1dp times the banner scale, so it grows with screen
        // density as well as with bannerScaleSize.
        appInfoTv.setTextSize(CommonUtil.dip2px(context, 1) * builder.getBannerScaleSize());
        appInfoTv.setTextColor(Color.GRAY);
        appInfoTv.setSingleLine();
        appInfoTv.setEllipsize(TextUtils.TruncateAt.END);
        appInfoTv.setId(View.generateViewId());
        LayoutParams appInfoParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        appInfoParams.addRule(RelativeLayout.ALIGN_LEFT);
        container.addView(appInfoTv, appInfoParams);

        // 隐私协议
        int id = appInfoTv.getId();
        TextView privacyNameTv = new TextView(context);
        privacyNameTv.setText(" 隐私 |");
        privacyNameTv.setTextSize(CommonUtil.dip2px(context, 1) * builder.getBannerScaleSize());
        privacyNameTv.setTextColor(Color.GRAY);
        privacyNameTv.setSingleLine();
        privacyNameTv.setEllipsize(TextUtils.TruncateAt.END);
        privacyNameTv.setId(View.generateViewId());
        LayoutParams privacyNameTvParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyNameTvParams.addRule(RelativeLayout.RIGHT_OF, id);
        // Grouped with the CTA as button views, so callers get the privacy and permission labels
        // through getBtnViewList.
        btnViewList.add(privacyNameTv);
        container.addView(privacyNameTv, privacyNameTvParams);

        // 权限信息
        id = privacyNameTv.getId();
        TextView permissionNameTv = new TextView(context);
        permissionNameTv.setText(" 权限 |");
        permissionNameTv.setTextSize(CommonUtil.dip2px(context, 1) * builder.getBannerScaleSize());
        permissionNameTv.setTextColor(Color.GRAY);
        permissionNameTv.setSingleLine();
        permissionNameTv.setEllipsize(TextUtils.TruncateAt.END);
        permissionNameTv.setId(View.generateViewId());
        LayoutParams permissionNameTvParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        permissionNameTvParams.addRule(RelativeLayout.RIGHT_OF, id);
        btnViewList.add(permissionNameTv);
        container.addView(permissionNameTv, permissionNameTvParams);

        // Returned without attached layout params, so each caller decides where the row sits.
        return container;
    }

    /**
     * 显示图片样式的横幅
     */
    private void renderImageViewBanner() {
        // 设置横幅的基本高度
        int bannerHeight = (int) (CommonUtil.dip2px(context, BASIC_BANNER_HEIGHT) * builder.getBannerScaleSize());

        // The image layout stacks two rows inside this view. The top row holds three equal image
        // slots and a CTA area. The bottom row holds the title or description, the optional ad
        // label and the optional app-info row.
        log("bannerHeight : " + bannerHeight);

        // 判断屏幕方向
        // For example, if dip2px(56) returns 168 and the scale is 1, bannerHeight is 168. The
        // image row then takes 109 (×0.65) when the five-element row is shown, otherwise 117
        // (×0.7). The rest goes to the text area below.
        int imageHeight = (int) (bannerHeight * (builder.getDisplayFiveElements() ? 0.65f : 0.7f));
        log("图高所占高度：" + imageHeight);
        // Three quarters of the screen width goes to the images. With a 1080px screen and a 6dp
        // gap of 18px, maxImageWidth is 810 and each of the three slots is (810 - 2 * 18) / 3 =
        // 258px wide.
        int maxImageWidth = (int) (CommonUtil.getScreenWidth(context) * (1 / 4f * 3f));
        int imageInterval = CommonUtil.dip2px(context, 6); // 图片间距
        int imageWidth = (maxImageWidth - imageInterval * 2) / 3;

        /******************************************************************************************/
        /****************************************  渲染广告图片  *******************************************/
        /******************************************************************************************/
        log("图占最长宽度：" + maxImageWidth);
        // 新建相对布局容器用于存放图片和CTA按钮
        RelativeLayout container = new RelativeLayout(context);
        // The id is needed so the text row can be placed BELOW this container.
        container.setId(View.generateViewId());
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                imageHeight);
        container.setLayoutParams(containerParams);

        // 图片圆角设置，三个图片容器共用
        GradientDrawable drawable = new GradientDrawable();

        // The black rounded background stays visible around an image that is narrower than its
        // slot.
        drawable.setColor(Color.BLACK);
        drawable.setCornerRadius(CommonUtil.dip2px(context, 4)); // 设置圆角半径

        // 新建相对布局容器用于存放图片
        RelativeLayout imageContainer1 = new RelativeLayout(context);
        imageContainer1.setId(View.generateViewId());
        imageContainer1.setBackground(drawable);
        LayoutParams imageContainer1Params = new LayoutParams(imageWidth,
                imageHeight);
        // The first slot anchors the chain; the second and third slots sit RIGHT_OF the one before
        // them.
        imageContainer1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        //获取图片
        ImageView imageView1 = createImageView();
        //获取图片的宽高
        Drawable imageViewDrawable = imageView1.getDrawable();
        // Stays at the full slot width when the image view has no drawable.
        int simpleImageWidth = imageWidth;


        if (imageViewDrawable != null) {
            //获取图片的实际宽度和高度
            int width = imageViewDrawable.getIntrinsicWidth();
            int height = imageViewDrawable.getIntrinsicHeight();

            //图片的宽高比
            float aspectRatio = (float) width / height;

            log("倍数：" + aspectRatio + " 图宽：" + width + " 图高：" + height);

            // 根据比例调整宽度
            simpleImageWidth = (int) (aspectRatio * imageHeight);

            // A wide bitmap such as 1000x300 gives 3.33 * 117 = 390, which is cut back to 258;
            // FIT_XY then squeezes that image horizontally.
            if (simpleImageWidth > imageWidth) {
                //大于当前图占view的宽度则默认为当前view的宽度
                simpleImageWidth = imageWidth;
            }
        }

        log("simpleImageWidth " + simpleImageWidth);

        // This single params object is reused for all three image views, so all of them take the
        // width computed from the first image's bitmap. All three are built from the same builder
        // bitmap.
        LayoutParams containerImage1Params = new LayoutParams(simpleImageWidth,
                imageHeight);
        // Centering leaves equal black bands on both sides when the image is narrower than its
        // slot.
        containerImage1Params.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageContainer1.addView(imageView1, containerImage1Params);
        // The three image views are appended in left-to-right order.
        imageOrVideoViewList.add(imageView1);
        int id = imageContainer1.getId();
        container.addView(imageContainer1, imageContainer1Params);

        //图片2布局处理
        RelativeLayout imageContainer2 = new RelativeLayout(context);
        imageContainer2.setId(View.generateViewId());
        imageContainer2.setBackground(drawable);
        LayoutParams imageContainer2Params = new LayoutParams(imageWidth, imageHeight);
        imageContainer2Params.addRule(RelativeLayout.RIGHT_OF, id);
        // The start margin creates one of the two gaps that were subtracted when imageWidth was
        // computed.
        imageContainer2Params.setMarginStart(imageInterval);

        //图片对象创建
        ImageView imageView2 = createImageView();
        imageContainer2.addView(imageView2, containerImage1Params);
        imageOrVideoViewList.add(imageView2);

        id = imageContainer2.getId();
        container.addView(imageContainer2, imageContainer2Params);

        //图片3布局处理
        RelativeLayout imageContainer3 = new RelativeLayout(context);
        //圆角处理
        imageContainer3.setBackground(drawable);
        imageContainer3.setId(View.generateViewId());
        //layout参数适配
        LayoutParams imageContainer3Params = new LayoutParams(imageWidth, imageHeight);
        // Chains the third slot to the second; its id then becomes the anchor for the CTA area.
        imageContainer3Params.addRule(RelativeLayout.RIGHT_OF, id);
        imageContainer3Params.setMarginStart(imageInterval);

        //图片对象创建
        ImageView imageView3 = createImageView();
        imageContainer3.addView(imageView3, containerImage1Params);
        imageOrVideoViewList.add(imageView3);

        id = imageContainer3.getId();
        container.addView(imageContainer3, imageContainer3Params);

        /******************************************************************************************/
        //                              渲染按钮预留位置
        /******************************************************************************************/
        int ctaWidth = CommonUtil.getScreenWidth(context) - maxImageWidth; // 屏幕宽度 - 图片最大宽度
        // The CTA area takes the quarter of the screen left over by the images. For example, 1080
        // - 810 = 270px wide, at the same height as the image row.
        int ctaHeight = imageHeight; // 与图片高度保持一致
        RelativeLayout ctaContainer = new RelativeLayout(context);
        // The white background fills the CTA area around the smaller rounded button inside it.
        ctaContainer.setBackgroundColor(Color.WHITE);
        ctaContainer.setId(View.generateViewId());
        LayoutParams ctaResultParams = new LayoutParams(ctaWidth, ctaHeight);
        ctaResultParams.addRule(RelativeLayout.RIGHT_OF, id);

        // 设置CTA渐变样式
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Gives a left-to-right two-stop gradient with the same 4dp corner radius as the image
        // slots.
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(new int[]{
                Color.parseColor("#FF8C00"),
                Color.parseColor("#FFA500")
        });
        gradientDrawable.setCornerRadius(CommonUtil.dip2px(context, 4)); // 设置圆角半径

        TextView cta = new TextView(context);
        cta.setTextColor(Color.WHITE);
        cta.setId(View.generateViewId());
        cta.setBackground(gradientDrawable);
        cta.setGravity(Gravity.CENTER);

        // A null or empty CTA text falls back to a fixed label.
        if (TextUtils.isEmpty(builder.getCtaText())) {
            cta.setText("立即前往");
        } else {
            cta.setText(builder.getCtaText());
        }

        cta.setSingleLine();
        cta.setEllipsize(TextUtils.TruncateAt.END);
        // Uses twice the density-scaled base used by the app-info labels, multiplied by the banner
        // scale.
        cta.setTextSize(CommonUtil.dip2px(context, 2) * builder.getBannerScaleSize());

        //添加按钮抖动效果
        if (builder.getButtonShake()) {
            log("添加抖动效果");
            // Moves the button between -5 and +5 px vertically. CycleInterpolator(2) makes two
            // full swings per 1500ms run, repeated without end. The reference is stored so
            // destroyNativeView can cancel it; a second render overwrites it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(cta, "translationY", -5f, 5f);
            animator.setDuration(1500); // 动画持续时间
            animator.setInterpolator(new CycleInterpolator(2f)); // 循环插值器
            animator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
            animator.start();
            shakeAnimator = animator;
        }

        // The button is 75% of its area in both directions: with 270x117 it becomes 202x87,
        // centered.
        LayoutParams ctaParams = new LayoutParams((int) (ctaWidth * 0.75f), (int) (imageHeight * 0.75f));

        ctaParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added before any five-element label, so on a first render the CTA is index 0 of
        // btnViewList, which destroyNativeView relies on.
        btnViewList.add(cta);
        ctaContainer.addView(cta, ctaParams);
        container.addView(ctaContainer, ctaResultParams);
        // Added without params, so the params set on the container earlier (full width,
        // imageHeight tall) apply.
        addView(container);

        /**************************************************************************************/
        /****************************************  文字部分  **********************************/
        /**************************************************************************************/

        RelativeLayout textRelativeLayout = new RelativeLayout(context);
        // The text row gets what the image row leaves. For example, 168 - 109 = 59px, below the
        // image container with a 1dp top gap.
        LayoutParams textRelativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                bannerHeight - imageHeight);
        textRelativeLayoutParams.setMargins(0, CommonUtil.dip2px(context, 1), 0, 0);
        textRelativeLayoutParams.addRule(RelativeLayout.BELOW, container.getId());

        // The description wins when present; otherwise the title is used even if it is also empty.
        String textStr = "";
        if (TextUtils.isEmpty(builder.getDescription())) {
            textStr = builder.getTitle();
        } else {
            textStr = builder.getDescription();
        }

        log("textStr " + textStr);

        TextView textTitle = new TextView(context);
        textTitle.setText(textStr);
        textTitle.setTextSize(CommonUtil.dip2px(context, 2) * builder.getBannerScaleSize());
        textTitle.setTextColor(Color.BLACK);
        textTitle.setSingleLine();
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        textTitle.setId(View.generateViewId());
        // Fixed at the image width, so the ad label placed RIGHT_OF it falls into the quarter
        // under the CTA.
        LayoutParams textTitleParams = new LayoutParams(maxImageWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Top-aligned when the app-info row must fit below it, otherwise vertically centered in
        // the text row.
        textTitleParams.addRule(builder.getDisplayFiveElements() ? RelativeLayout.ALIGN_PARENT_TOP
                : RelativeLayout.CENTER_VERTICAL);

        log("textView length : " + textTitle.getWidth());

        id = textTitle.getId();
        textViewList.add(textTitle);
        textRelativeLayout.addView(textTitle, textTitleParams);

        // When no source is set the label reads the fixed ad marker. A source such as "Foo"
        // becomes "Foo" plus the marker, and a source already containing the marker is kept as is.
        if (builder.getNeedAdsSource()) {
            /********************************** 添加广告标识文字 *********************************/
            String adText = "";
            // 判断是否能获取到广告来源名字
            if (TextUtils.isEmpty(builder.getAdsSource())) {
                adText = "广告";
            } else {
                adText = builder.getAdsSource();
            }
            if (!adText.contains("广告")) {
                adText = adText + "广告";
            }
            TextView adLabel = new TextView(context);
            adLabel.setText(adText);
            adLabel.setTextSize(CommonUtil.dip2px(context, 2) * builder.getBannerScaleSize());
            adLabel.setTextColor(Color.GRAY);
            adLabel.setSingleLine();
            adLabel.setEllipsize(TextUtils.TruncateAt.END);
            adLabel.setId(View.generateViewId());
            LayoutParams adLabelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adLabelParams.addRule(builder.getDisplayFiveElements() ? RelativeLayout.ALIGN_PARENT_TOP :
                    RelativeLayout.CENTER_VERTICAL);
            // Placed to the right of the title, sharing its top or center alignment.
            adLabelParams.addRule(RelativeLayout.RIGHT_OF, textTitle.getId());
            adLabelParams.setMargins(CommonUtil.dip2px(context, 2), 0, 0, 0);

            textViewList.add(adLabel);
            textRelativeLayout.addView(adLabel, adLabelParams);
        }

        // Added before the app-info row is built, because that row is inserted into this same text
        // container below the title.
        addView(textRelativeLayout, textRelativeLayoutParams);
        if (builder.getDisplayFiveElements()) { // 显示五要素
            RelativeLayout displayFiveElementsContainer = getDisplayFiveElementsView();

            LayoutParams displayFiveElementsParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            displayFiveElementsParams.setMargins(0, 2, 0, 0);
            displayFiveElementsParams.addRule(RelativeLayout.BELOW, textTitle.getId());
            //将五要素容器添加到文字容器中，位于标题下方
            textRelativeLayout.addView(displayFiveElementsContainer, displayFiveElementsParams);
        }

        /******************************************************************************************/
        /****************************************  整个View正式渲染  ****************************************/
        /******************************************************************************************/

        LayoutParams rootLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                bannerHeight);
        // Callers that add this view without their own params get these: full width, bannerHeight
        // tall, centered when the parent is a RelativeLayout.
        rootLayoutParam.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        int padding = CommonUtil.dip2px(context, 2);
        // The bottom padding shrinks to 1dp when the app-info row is shown, leaving it more of the
        // text row's height.
        setPadding(padding, padding, padding, builder.getDisplayFiveElements() ?
                CommonUtil.dip2px(context, 1) : padding);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(rootLayoutParam);
        // A fresh id is generated on each render.
        setId(View.generateViewId());
        // Called only after every child is added, so the callback receives a complete view.
        onRenderCallback.onRenderSuccess(this);
    }

    /**
     * FIT_XY stretches the bitmap to the view's bounds. Those bounds follow the bitmap's aspect
     * ratio unless the width was capped, in which case the image is distorted.
     */
    private ImageView createImageView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(builder.getImageBitmap());
        // Each image view gets a unique id, although the layout positions them only through their
        // containers.
        imageView.setId(View.generateViewId());
        return imageView;
    }

    /**
     * 显示视频样式的横幅
     */
    private void renderVideoViewBanner() {
        // 设置横幅的基本高度
        int bannerHeight = (int) (CommonUtil.dip2px(context, BASIC_BANNER_HEIGHT) * builder.getBannerScaleSize());
        // 判断屏幕方向
        // The video takes the whole banner height, or 85% of it when the five-element row is
        // shown. For example, with 168 that gives 168, or 142.
        int videoViewHeight = (int) (bannerHeight * (builder.getDisplayFiveElements() ? 0.85f : 1f));
        log("视频高度：" + videoViewHeight);
        // The video layout is one content row and an optional app-info row below it. The content
        // row holds the video with its title and description to the right, plus a CTA area with an
        // optional ad label.
        int width = CommonUtil.getScreenWidth(context);
        // As in the image layout, three quarters of the screen width goes to the media side and
        // the rest to the CTA.
        int maxVideoViewWidth = (int) (width * (1 / 4f * 3f));

        /******************************************************************************************/
        /****************************************************** 渲染广告视频  *************************/
        /*****************************************************************************************/
        // 新建相对布局容器用于存放视频区域和CTA按钮
        RelativeLayout contentContainer = new RelativeLayout(context);
        // The id lets the app-info row be placed BELOW this container.
        contentContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams contentContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, videoViewHeight);
        contentContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // 新建相对布局容器用于存放视频和文字
        RelativeLayout videoContainer = new RelativeLayout(context);
        videoContainer.setId(View.generateViewId());
        // Spans the media quarter-split at full content height, so the text views beside the video
        // are confined to it.
        RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(
                maxVideoViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // Must be non-null for VIDEO_TYPE. It is given a new id, replacing any it had. It must
        // have no parent yet, since addView throws for a view that already has one.
        View videoView = builder.getVideoView();
        videoView.setId(View.generateViewId());

        // Targets a roughly 16:9 width capped at 40% of the screen. With height 168 the width is
        // 297, under a 432 cap on a 1080 screen; at scale 2 the height is 336, so 594 is cut to
        // 432.
        int videoViewWidth = (int) (videoViewHeight * 1.77f);
        if (videoViewWidth > (int) (0.4f * width)) {
            videoViewWidth = (int) (0.4f * width);
        }
        RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(videoViewWidth,
                videoViewHeight);
        videoViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageOrVideoViewList.add(videoView);
        videoContainer.addView(videoView, videoViewParams);
        int dip5 = CommonUtil.dip2px(context, 5);
        int dip4 = CommonUtil.dip2px(context, 4);
        // A null title becomes an empty string; the title sits at the bottom right of the video.
        String mainText = TextUtils.isEmpty(builder.getTitle()) ? "" : builder.getTitle();
        TextView textView = new TextView(context);
        textView.setText(mainText);
        // Unlike the image layout, these text sizes are not multiplied by the banner scale.
        textView.setTextSize(CommonUtil.dip2px(context, 3));
        textView.setTextColor(Color.GRAY);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setId(View.generateViewId());
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textViewParams.addRule(RelativeLayout.RIGHT_OF, videoView.getId());
        textViewParams.setMargins(dip5, 0, 0, dip4);
        textViewList.add(textView);
        videoContainer.addView(textView, textViewParams);

        //介绍部分
        mainText = "";
        // The description sits at the top right of the video, opposite the title at the bottom.
        if (!TextUtils.isEmpty(builder.getDescription()))
            mainText = builder.getDescription();
        TextView secondaryTextView = new TextView(context);
        secondaryTextView.setText(mainText);
        secondaryTextView.setTextSize(CommonUtil.dip2px(context, 4));
        secondaryTextView.setTextColor(Color.BLACK);

        // At scale 1.5 or more the banner is tall enough for two description lines with 10px extra
        // spacing; below that it is kept to one line.
        if (builder.getBannerScaleSize()>=1.5f){
            secondaryTextView.setMaxLines(2);
            secondaryTextView.setLineSpacing(10f,1f);
        }else {
            secondaryTextView.setSingleLine();
        }
        secondaryTextView.setEllipsize(TextUtils.TruncateAt.END);
        secondaryTextView.setId(View.generateViewId());
        RelativeLayout.LayoutParams desViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        desViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        desViewParams.addRule(RelativeLayout.RIGHT_OF, videoView.getId());
        desViewParams.setMargins(dip5, dip4, 0, 0);
        textViewList.add(secondaryTextView);
        videoContainer.addView(secondaryTextView, desViewParams);

        // Added without a position rule; the CTA container then sits RIGHT_OF it.
        contentContainer.addView(videoContainer, videoContainerParams);

        /******************************************************************************************/
        /****************************************  渲染按钮  *******************************************/
        /*****************************************************************************************/
        int ctaContainerWidth = width - maxVideoViewWidth;
        // The CTA area is the remaining quarter, for example 1080 - 810 = 270px, at full content
        // height.
        RelativeLayout ctaContainer = new RelativeLayout(context);
        ctaContainer.setBackgroundColor(Color.WHITE);
        ctaContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams ctaContainerParams = new RelativeLayout.LayoutParams(ctaContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        ctaContainerParams.addRule(RelativeLayout.RIGHT_OF, videoContainer.getId());
        // 设置CTA渐变样式
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(new int[]{
                Color.parseColor("#FF8C00"),
                Color.parseColor("#FFA500")
        });
        gradientDrawable.setCornerRadius(CommonUtil.dip2px(context, 4)); // 设置圆角半径

        TextView cta = new TextView(context);
        cta.setTextColor(Color.WHITE);
        cta.setId(View.generateViewId());
        cta.setBackground(gradientDrawable);
        cta.setGravity(Gravity.CENTER);

        if (TextUtils.isEmpty(builder.getCtaText())) {
            cta.setText("立即前往");
        } else {
            cta.setText(builder.getCtaText());
        }

        // Unlike the image CTA this one is not set to a single line, so a long label can wrap
        // inside the button.
        cta.setEllipsize(TextUtils.TruncateAt.END);
        cta.setTextSize(CommonUtil.dip2px(context, 3));

        //添加按钮抖动效果
        if (builder.getButtonShake()) {
            log("添加抖动效果");
            ObjectAnimator animator = ObjectAnimator.ofFloat(cta, "translationY", -5f, 5f);
            animator.setDuration(1500); // 动画持续时间
            animator.setInterpolator(new CycleInterpolator(2f)); // 循环插值器
            animator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
            animator.start();
            shakeAnimator = animator;
        }

        // The button is 65% of its area: with 270 wide and 168 tall it becomes 175x109, centered.
        LayoutParams ctaParams = new LayoutParams((int) (ctaContainerWidth * 0.65f), (int) (videoViewHeight * 0.65f));

        ctaParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnViewList.add(cta);
        ctaContainer.addView(cta, ctaParams);

        // Same label text rules as the image layout. Here the label sits at the bottom left of the
        // CTA area, 35% of its width, for example 94px of 270.
        if (builder.getNeedAdsSource()){
            /********************************** 添加广告标识文字 *********************************/
            String adText = "";
            // 判断是否能获取到广告来源名字
            if (TextUtils.isEmpty(builder.getAdsSource())) {
                adText = "广告";
            } else {
                adText = builder.getAdsSource();
            }
            if (!adText.contains("广告")) {
                adText = adText + "广告";
            }
            TextView adLabel = new TextView(context);
            adLabel.setText(adText);
            adLabel.setTextSize(CommonUtil.dip2px(context, 2));
            adLabel.setTextColor(Color.GRAY);
            adLabel.setEllipsize(TextUtils.TruncateAt.END);
            adLabel.setId(View.generateViewId());
            LayoutParams adLabelParams = new LayoutParams((int) (ctaContainerWidth * 0.35f), ViewGroup.LayoutParams.WRAP_CONTENT);
            adLabelParams.addRule(RelativeLayout.ALIGN_LEFT);
            adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adLabelParams.setMarginStart(CommonUtil.dip2px(context, 1));

            textViewList.add(adLabel);
            ctaContainer.addView(adLabel, adLabelParams);
        }
        //将按钮容器添加到内容容器
        contentContainer.addView(ctaContainer, ctaContainerParams);
        // Uses contentContainerParams, which set the height to videoViewHeight.
        addView(contentContainer, contentContainerParams);

        // The row below gets bannerHeight minus the video height, for example 168 - 142 = 26px.
        if (builder.getDisplayFiveElements()) { /********** 能够显示五要素时才渲染五要素容器 *************/
            RelativeLayout container = new RelativeLayout(context);
            LayoutParams containerParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    bannerHeight - videoViewHeight);
            containerParam.addRule(RelativeLayout.BELOW, contentContainer.getId());
            RelativeLayout displayFiveElementsView = getDisplayFiveElementsView();
            LayoutParams displayFiveElementsViewParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The app-info row fills this strip, and the strip itself is placed below the content
            // row.
            displayFiveElementsViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            container.addView(displayFiveElementsView, displayFiveElementsViewParams);
            addView(container, containerParam);
        }
        LayoutParams rootLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                bannerHeight);
        rootLayoutParam.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The video layout pads 1dp on every side, whereas the image layout uses 2dp.
        int padding = CommonUtil.dip2px(context, 1);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(rootLayoutParam);
        setId(View.generateViewId());
        onRenderCallback.onRenderSuccess(this);
    }

    /**
     * 释放资源
     */
    public void destroyNativeView() {
        //清除自定义横幅所有子控件
        removeAllViews();

        //清理所有图片
        switch (builder.getRenderType()) { // 根据不同渲染方式销毁
            // By this point removeAllViews has detached only the direct children. The image branch
            // still reaches its image views through imageOrVideoViewList.
            case Builder.IMAGE_TYPE:
                // Dropping each view's bitmap reference does not recycle the bitmap; the builder
                // still holds its own reference.
                for (int i = 0; i < imageOrVideoViewList.size(); i++) {
                    if (imageOrVideoViewList.get(i) instanceof ImageView) {
                        ((ImageView) imageOrVideoViewList.get(i)).setImageBitmap(null);
                    }
                }
                break;
            // Nothing is released for video. The video view stays inside its inner container,
            // which is only detached from this banner.
            case Builder.VIDEO_TYPE:

                break;
            default:
                log("未知销毁类型");
                break;
        }
        // Acts only when shake is on and a button exists. Index 0 is the CTA because each render
        // adds it before any app-info label.
        if (btnViewList.size() > 0 && builder.getButtonShake())
            btnViewList.get(0).clearAnimation();
        // clearAnimation does not stop a property animator, so the endless shake is cancelled too.
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
        // The lists are emptied last, after the loop above used them. Since the getters hand out
        // these same objects, references held by callers become empty too.
        imageOrVideoViewList.clear();
        textViewList.clear();
        btnViewList.clear();
    }

    private void log(String msg) {
        // Every message carries the TAG prefix before it reaches DAULogger.
        DAULogger.LogDByDebug(TAG + " " + msg);
    }

    // 渲染完成函数回调
    public interface OnRenderCallback {
        /**
         * Invoked synchronously from render only when the render type matches neither constant.
         */
        void onRenderFail(String errorMsg);

        /**
         * Invoked synchronously at the end of either layout method with this view, which this
         * class never attaches to any parent itself.
         */
        void onRenderSuccess(NativeBannerView nativeBannerView);

    }

    /**
     * Builder类，用于构建NativeBannerView实例
     */
    public static class Builder {
        /**
         * Also the default, because renderType is an int that starts at 0; a Builder without
         * setRenderType renders the image layout.
         */
        public static final int IMAGE_TYPE = 0; // 代表图片横幅
        public static final int VIDEO_TYPE = 1; // 代表视频横幅

        private String title;
        private String description;
        private int renderType; // 渲染类型 0：图片（Bitmap）1：视频
        private DisplayFiveElementsBean displayFiveElementsBean; // 五要素信息
        /**
         * Multiplies the banner height in both layouts and the text sizes in the image layout. At
         * 1.5 or above the video description may use two lines.
         */
        private float bannerScaleSize = 1f; // 广告横幅比例 1为标准尺寸
        /**
         * Every image view of the image layout shows this one bitmap.
         */
        private Bitmap imageBitmap; // 图片横幅需要传入一个图片类
        /**
         * Setting null or empty still yields a label, because the render methods fall back to the
         * fixed marker text.
         */
        private String adsSource = "广告"; // 广告来源信息
        private String ctaText;
        /**
         * When true, a DisplayFiveElementsBean must also be set, and both layouts reserve height
         * for the app-info row.
         */
        private boolean displayFiveElements; // 控制是否需要展示五要素
        /**
         * Required for VIDEO_TYPE; ignored by the image layout.
         */
        private View videoView;
        private boolean buttonShake; // 控制是否需要添加抖动效果
        /**
         * Defaults to true, so the ad label appears unless it is turned off.
         */
        private boolean needAdsSource = true; // 控制是否需要增加广告来源文字

        public boolean getNeedAdsSource() {
            return needAdsSource;
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public Builder setNeedAdsSource(boolean needAdsSource) {
            this.needAdsSource = needAdsSource;
            return this;
        }

        public String getAdsSource() {
            return adsSource;
        }

        public Builder setAdsSource(String adsSource) {
            this.adsSource = adsSource;
            return this;
        }

        public boolean getDisplayFiveElements() {
            return displayFiveElements;
        }

        public Builder setDisplayFiveElements(boolean displayFiveElements) {
            this.displayFiveElements = displayFiveElements;
            return this;
        }

        public boolean getButtonShake() {
            return buttonShake;
        }

        public Builder setButtonShake(boolean buttonShake) {
            this.buttonShake = buttonShake;
            return this;
        }

        public int getRenderType() {
            return renderType;
        }

        public Builder setRenderType(int renderType) {
            this.renderType = renderType;
            return this;
        }

        public String getCtaText() {
            return ctaText;
        }

        public Builder setCtaText(String ctaText) {
            this.ctaText = ctaText;
            return this;
        }

        public float getBannerScaleSize() {
            return bannerScaleSize;
        }

        public Builder setBannerScaleSize(float bannerScaleSize) {
            this.bannerScaleSize = bannerScaleSize;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public DisplayFiveElementsBean getDisplayFiveElementsBean() {
            return displayFiveElementsBean;
        }

        public Builder setDisplayFiveElementsBean(DisplayFiveElementsBean displayFiveElementsBean) {
            this.displayFiveElementsBean = displayFiveElementsBean;
            return this;
        }

        public View getVideoView() {
            return videoView;
        }

        public Builder setVideoView(View videoView) {
            this.videoView = videoView;
            return this;
        }

        public Bitmap getImageBitmap() {
            return imageBitmap;
        }

        public Builder setImageBitmap(Bitmap imageBitmap) {
            this.imageBitmap = imageBitmap;
            return this;
        }

        /**
         * The view keeps this Builder instance rather than a copy, so later setter calls change
         * what the next render or destroy reads.
         */
        public NativeBannerView build(Context context) {
            return new NativeBannerView(context, this);
        }
    }

    /**
     * 用于展示广告五要素信息的类
     */
    public static class DisplayFiveElementsBean {
        /**
         * Only the app name, developer and version feed the view's info text. The privacy and
         * permission labels show fixed text.
         */
        private String appName;
        private String developerName;
        private String appVersion;
        private String privacyUrl;
        private String functionDescUrl;
        private Map<String, String> permissionsMap;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            // Null becomes an empty string, but the field stays null until this setter is called.
            // The view tests it with isEmpty, which treats both cases alike.
            this.appName = TextUtils.isEmpty(appName) ? "" : appName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            // The version setter normalizes null to an empty string the same way as the app name.
            this.appVersion = TextUtils.isEmpty(appVersion) ? "" : appVersion;
        }

        public String getDeveloperName() {
            return developerName;
        }

        public void setDeveloperName(String developerName) {
            this.developerName = TextUtils.isEmpty(developerName) ? "" : developerName;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public void setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public String getFunctionDescUrl() {
            return functionDescUrl;
        }

        public void setFunctionDescUrl(String functionDescUrl) {
            this.functionDescUrl = functionDescUrl;
        }

        public Map<String, String> getPermissionsMap() {
            return permissionsMap;
        }

        public void setPermissionsMap(Map<String, String> permissionsMap) {
            this.permissionsMap = permissionsMap;
        }

        /**
         * Lists every field including the URLs and the permission map, which the banner layout
         * itself does not display.
         */
        @Override
        public String toString() {
            return "DisplayFiveElementsBean{" +
                    "appName='" + appName + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", developerName='" + developerName + '\'' +
                    ", privacyUrl='" + privacyUrl + '\'' +
                    ", functionDescUrl='" + functionDescUrl + '\'' +
                    ", permissionsMap=" + permissionsMap +
                    '}';
        }
    }
}
