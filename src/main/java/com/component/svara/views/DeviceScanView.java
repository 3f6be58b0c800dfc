package com.component.svara.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.component.svara.R;
import com.component.kinetic.view.ScanningForDeviceAnimation;
import com.selvitia.utils.listeners.OnAnimationDoneListener;
import com.selvitia.utils.listeners.OnAnimationDoneListenerAdapter;
import com.selvitia.utils.utils.ScreenUtils;
import com.selvitia.utils.views.BaseView;

public class DeviceScanView extends BaseView {
    @BindView(R.id.fragment_scan_for_device_content)
    protected RelativeLayout mDeviceProduct;
    @BindView(R.id.device_scan_animation_view)
    protected ScanningForDeviceAnimation scanningForDeviceAnimation;
    @BindView(R.id.device_scan_information_view)
    protected TextView mInformationView;

    /**
     * Shared by the content, product and information fade-ins, in milliseconds.
     */
    private final int fadeInAndSlideUpDuration = 1000;
    /**
     * Equals the fade duration, which is 1000 ms.
     */
    private final int slideUpDelay = fadeInAndSlideUpDuration;

    public DeviceScanView(Context context) {
        super(context);
    }

    public DeviceScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        mRootView = inflate(context, R.layout.device_scan_view, null);
        setRootView(mRootView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This runs on every attach, so re-attaching fades the content in again and restarts
        // scanning once the fade ends.
        animateFadeIn(this::startScanningAfterFadeIn);
    }

    /**
     * Start scanning after main content is faded in
     */
    void startScanningAfterFadeIn() {
        scanningForDeviceAnimation.start();
    }

    /**
     * Starts only scanning animation.
     */
    public void startScanning() {
        scanningForDeviceAnimation.start();
    }

    /**
     * Stops only scanning animation.
     */
    public void stopScanning() {
        scanningForDeviceAnimation.stop();
    }

    /**
     * Stops scanning animation no matter if it currently is active or not.
     *
     * @param animationDone - this is a animation done event, containing a callback that
     *                      indicates when the animation is done.
     */
    public void foundDeviceStopScanningAnimation(OnAnimationDoneListener animationDone) {
        // Order is scan fade-out (500 ms), a 100 ms wait, then stopping the scan and a 1000 ms
        // product fade-in. animationDone fires about 1600 ms after this call.
        scanAnimationFadeOut(() -> stopScanningAndShowProduct(animationDone));
    }

    /**
     * Stops scanning for devices and shows the found device
     *
     * @param animationDone
     */
    void stopScanningAndShowProduct(OnAnimationDoneListener animationDone) {
        scanningForDeviceAnimation.stop();
        productFadeIn(animationDone);
    }

    private void productFadeIn(OnAnimationDoneListener animationDone) {
        // The product is made visible before its fade so the animation has something to draw.
        // Fill-after keeps it at full alpha.
        mDeviceProduct.setVisibility(View.VISIBLE);

        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(fadeInAndSlideUpDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(alpha);
        animation.setFillAfter(true);

        mDeviceProduct.startAnimation(animation);
        animation.setAnimationListener(new OnAnimationDoneListenerAdapter(animationDone));
    }

    /**
     * Fade in and slide up animation for the information text under the product
     *
     * @param animationDone - this is a animation done event, containing a callback that
     *                      indicates when the animation is done.
     */
    public void informationFadeInAndSlideUp(OnAnimationDoneListener animationDone) {
        mInformationView.setVisibility(View.VISIBLE);
        mInformationView.setAlpha(1);
        mInformationView.setText("Found your device");
        // The text slides up 40 dp into place. For example, 40 dp is 80 px at density 2.
        float offset = ScreenUtils.convertDpToPixel(getResources(), 40);

        // X stays fixed and Y moves from offset below the translation back to the translation
        // itself.
        TranslateAnimation translateAnimation = new TranslateAnimation(getTranslationX(), getTranslationX(), (getTranslationY() + offset), getTranslationY());
        translateAnimation.setDuration(fadeInAndSlideUpDuration);
        translateAnimation.setStartOffset(slideUpDelay);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(fadeInAndSlideUpDuration);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Fill-after keeps the text at full alpha and in its final position once the set ends.
        animationSet.setFillAfter(true);

        mInformationView.startAnimation(animationSet);
        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(animationDone));
    }

    public void informationFadeOutAndSlideDown(OnAnimationDoneListener animationDone) {
        float offset = ScreenUtils.convertDpToPixel(getResources(), 40);
        // Fade out and animate down a bit
        final int slideDownDuration = 500;
        // Slides the text down by the same 40 dp offset while it fades out over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(getTranslationX(), getTranslationX(), getTranslationY(), (getTranslationY() + offset));
        translateAnimation.setDuration(slideDownDuration);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(slideDownDuration);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);

        mInformationView.startAnimation(animationSet);
        // hideInformation sets GONE so the faded text stops taking layout space. Fill-after alone
        // would only leave it transparent.
        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(this::hideInformation, animationDone));
    }

    void hideInformation() {
        mInformationView.setVisibility(View.GONE);
    }

    /**
     * Animations for main container of the view
     *
     * @param animationDone - this is a animation done event, containing a callback that
     *                      indicates when the animation is done.
     */
    private void animateFadeIn(final OnAnimationDoneListener animationDone) {
        // The content frame is looked up by id, not bound, and it must exist in device_scan_view.
        RelativeLayout contentFrame = mRootView.findViewById(R.id.device_scan_content_frame);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(fadeInAndSlideUpDuration);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        contentFrame.startAnimation(animationSet);

        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(animationDone));
    }

    /**
     * Make the scan animationView view fade out
     *
     * @param animationDone - this is a animation done event, containing a callback that
     *                      indicates when the animation is done.
     */
    private void scanAnimationFadeOut(final OnAnimationDoneListener animationDone) {
        // fade out animation for scan view
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        final Handler waitHandler = new Handler();

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        // Fill is kept so the scan view stays at alpha 0 after the fade instead of flashing back
        // before it is stopped.
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        scanningForDeviceAnimation.startAnimation(animationSet);

        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(new OnAnimationDoneListener() {
            @Override
            public void onAnimationDone() {
                // A further 100 ms pause after the fade before the caller continues.
                waitHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationDone.onAnimationDone();
                    }
                }, 100);
            }
        }));
    }
}
