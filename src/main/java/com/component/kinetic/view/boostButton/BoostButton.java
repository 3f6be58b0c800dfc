/*
 * A compound Android widget that lets the user pick a timed fan mode. It inflates a layout holding
 * a mode button, four time buttons, a circular countdown and a progress bar, and moves between
 * layouts through the switchTo methods. Tapping the mode button opens the time selector, where the
 * four buttons spread out from the centre of the time layout. Picking one pulls all four back to
 * the centre. When the fourth animation ends, the widget posts a SwitchedToFanModeEvent with the
 * chosen minutes, shows the cancel layout and then enters a waiting state with the progress bar
 * visible. Cancelling posts FanMode.OFF and enters the same waiting state, while callers poll the
 * public timestamps through the two timeout checks and push countdown text and ratio in.
 */
package com.component.kinetic.view.boostButton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.component.kinetic.R;
import com.component.kinetic.event.SwitchedToFanModeEvent;
import com.component.kinetic.model.FanMode;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.views.AutoResizeTextView;
import com.selvitia.utils.views.CircularCountdownView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class BoostButton extends LinearLayout {
    private static final String TAG = LogUtils.makeLogTag(BoostButton.class);

    /**
     * Milliseconds, compared with differences of SystemClock.elapsedRealtime() in both
     * isProgressTimeOuted and isWaitModeTimeout, so both waits last 5 seconds.
     */
    private static final long SWITCHING_MODE_TIMEOUT = 5000;

    private static final int ANIMATION_DEFAULT_DURATION = 500;
    private static final int ANIMATION_FAST_DURATION = 250;
    /**
     * Number of time-button animations that share one listener; clickOnTimeButton counts
     * onAnimationEnd calls until it reaches this value.
     */
    private static final int TIMES_VARIANTS_COUNT = 4;
    /**
     * Replaces a full ratio of 1 so the countdown angle is just under a full turn: 0.999999 * 360
     * ≈ 359.9996 degrees.
     */
    private static final double FULL_CIRCULAR_FILL_VIEW_FORMAT = 0.999999;

    private static final int TIME_15_MIN = 15;
    private static final int TIME_30_MIN = 30;
    private static final int TIME_45_MIN = 45;
    private static final int TIME_60_MIN = 60;
    private static final int DEGREES_360 = 360;
    private static final int FULL_CIRCULAR_FILL = 1;

    /**
     * Starting value of the per-selection counter of ended animations.
     */
    private static final int START_ANIMATION_POSITION = 0;

    /**
     * Set true only by cancelMode and reset to false by switchToActivateModeLayout; read through
     * isBoostCancelled.
     */
    private boolean mIsBoostCancelled;
    /**
     * Elapsed-realtime milliseconds; this class never writes it, and isProgressTimeOuted treats a
     * value of 0 or below as not started.
     */
    public long switchingModeStartTimestamp;
    /**
     * Written by cancelToWaitMode with the current elapsed realtime and read by isWaitModeTimeout.
     */
    public long waitingModeStartTimestamp;
    private AutoResizeTextView mModeButton;
    private ProgressBar mProgressBar;
    private TextView mRemainingTimeView;
    private CircularCountdownView mCircularCountdownView;
    private ImageView mCircularCountdownViewBackground;

    /**
     * One translation per time button, rebuilt on each runCenterAnimations call so offsets follow
     * current widths; all are null until the first run.
     */
    private TranslateAnimation mAnimationCenter15;
    private TranslateAnimation mAnimationCenter30;
    private TranslateAnimation mAnimationCenter45;
    private TranslateAnimation mAnimationCenter60;
    private Button mTime15minButton;
    private Button mTime30minButton;
    private Button mTime45minButton;
    private Button mTime60minButton;

    private View mTimeLayout;

    private ButtonModes mButtonMode;

    /**
     * Mode sent in the event posted by onTimeSelected; it stays null until setFanMode is called.
     */
    private FanMode mFanMode;

    /**
     * Every constructor ends in initView, so the child views and listeners exist before any other
     * method can run.
     */
    public BoostButton(Context context) {
        super(context);
        initView(context);
    }

    public BoostButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BoostButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BoostButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    public ButtonModes getButtonMode() {
        return mButtonMode;
    }

    public void setFanMode(FanMode fanMode) {
        mFanMode = fanMode;
    }

    @SuppressWarnings("WeakerAccess")
    public void setRemaining(String remaining) {
        mRemainingTimeView.setText(remaining);
    }

    /**
     * The ratio is scaled to a sweep angle, so 0.5 gives 180 degrees; values of 1 or more are
     * clamped to 0.999999, while values below 0 are passed through unchanged.
     */
    @SuppressWarnings("WeakerAccess")
    public void setRemainingTimeRatio(double remainingTimeRatio) {
        if (remainingTimeRatio >= FULL_CIRCULAR_FILL) {
            remainingTimeRatio = FULL_CIRCULAR_FILL_VIEW_FORMAT;
        }
        mCircularCountdownView.setAngle((float) remainingTimeRatio * DEGREES_360);
    }

    /**
     * Inflates with attachToRoot true, so the layout's children are added directly to this
     * LinearLayout before their references are looked up.
     */
    private void initView(Context context) {
        LayoutInflater ltInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = ltInflater.inflate(R.layout.boost_button, this, true);

        mModeButton = view.findViewById(R.id.modeButton);

        mTimeLayout = view.findViewById(R.id.timeLayout);
        mCircularCountdownView = view.findViewById(R.id.circularCountdownView);
        mCircularCountdownViewBackground = view.findViewById(R.id.circularCountdownViewBackground);
        // SRC_ATOP tints only the drawn pixels of the countdown background with the countdown
        // colour.
        mCircularCountdownViewBackground.setColorFilter(
                SDKResourceHelper.getColor(context, R.color.countdown_color),
                PorterDuff.Mode.SRC_ATOP);
        mRemainingTimeView = view.findViewById(R.id.remainingTime);

        mTime15minButton = view.findViewById(R.id.time15minButton);
        mTime30minButton = view.findViewById(R.id.time30minButton);
        mTime45minButton = view.findViewById(R.id.time45minButton);
        mTime60minButton = view.findViewById(R.id.time60minButton);

        mProgressBar = view.findViewById(R.id.progressBar);

        setListeners(view);

        // The mode button's text from the layout serves as the initial mode name, which
        // switchToActivateModeLayout maps to a string resource.
        switchToActivateModeLayout(mModeButton.getText().toString());
    }

    /**
     * The cancel button and root layout are looked up only here and captured by the lambdas. One
     * listener is shared by all four animations, so each callback runs once per time button.
     */
    private void setListeners(View rootView) {
        RelativeLayout cancelTimesButton = rootView.findViewById(R.id.cancelTimesButton);
        RelativeLayout boostRootLayout = rootView.findViewById(R.id.boostRootLayout);
        // Cancel pulls the buttons back to the centre with no fast button. The root stays
        // unclickable while the animations run, and the active layout returns as they end.
        cancelTimesButton.setOnClickListener(view -> runCenterAnimations(ButtonTimes.UNKNOWN, true, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (boostRootLayout != null) {
                    boostRootLayout.setClickable(false);
                }

                /** need to set time button visible *
                 * */
                setTimesButtonVisible();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switchToActivateModeLayout(mModeButton.getText().toString());
                if (boostRootLayout != null) {
                    boostRootLayout.setClickable(true);
                }
            }
        }));
        // While the mode button is hidden, the time selector is showing, so tapping anywhere on
        // the root acts as the cancel button.
        boostRootLayout.setOnClickListener(view -> {
            if (mModeButton.getVisibility() != View.VISIBLE) {
                cancelTimesButton.performClick();
            }
        });
        // All four buttons share one handler, which tells them apart by view id.
        mTime15minButton.setOnClickListener(view -> clickOnTimeButton(view));
        mTime30minButton.setOnClickListener(view -> clickOnTimeButton(view));
        mTime45minButton.setOnClickListener(view -> clickOnTimeButton(view));
        mTime60minButton.setOnClickListener(view -> clickOnTimeButton(view));
    }

    /**
     * Taps are ignored while any centre animation is still running, so repeated taps during
     * movement start nothing. The pressed button's animation runs at 250 ms and the others at 500
     * ms. For example, with 15 pressed, its end makes the count 1 at 250 ms, and the other three
     * ends bring it to 4 at 500 ms, which triggers the selection once.
     */
    final void clickOnTimeButton(View view) {
        if (isCenterAnimationEnd()) {
            ButtonTimes pressedButton;
            int viewId = view.getId();
            if (viewId == R.id.time15minButton) {
                pressedButton = ButtonTimes.MINUTES_15;
            } else if (viewId == R.id.time30minButton) {
                pressedButton = ButtonTimes.MINUTES_30;
            } else if (viewId == R.id.time45minButton) {
                pressedButton = ButtonTimes.MINUTES_45;
            } else if (viewId == R.id.time60minButton) {
                pressedButton = ButtonTimes.MINUTES_60;
            } else {
                pressedButton = ButtonTimes.UNKNOWN;
            }
            // A one-element array lets the anonymous listener increment a counter captured from
            // this method; each selection gets a fresh counter starting at 0.
            final int[] animationCounts = {START_ANIMATION_POSITION};
            runCenterAnimations(pressedButton, true, new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    /** need to set time button visible *
                     * */
                    setTimesButtonVisible();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationCounts[0]++;
                    if (TIMES_VARIANTS_COUNT == animationCounts[0]) {
                        onTimeSelected(pressedButton);
                        switchToCancelLayout();
                        cancelToWaitMode();
                    }
                }
            });
        }
    }

    private void setTimesButtonVisible() {
        mTime15minButton.setVisibility(View.VISIBLE);
        mTime30minButton.setVisibility(View.VISIBLE);
        mTime45minButton.setVisibility(View.VISIBLE);
        mTime60minButton.setVisibility(View.VISIBLE);
    }

    /**
     * True when any animation is still null (nothing has run yet) or when all four have ended.
     */
    private boolean isCenterAnimationEnd() {
        return null == mAnimationCenter15 ||
                null == mAnimationCenter30 ||
                null == mAnimationCenter45 ||
                null == mAnimationCenter60 ||
                (mAnimationCenter15.hasEnded() &&
                        mAnimationCenter30.hasEnded() &&
                        mAnimationCenter45.hasEnded() &&
                        mAnimationCenter60.hasEnded());
    }

    /**
     * Each button moves from its own position by plus or minus (half the time layout width minus
     * half a button width) on both axes. The signs send 15 right-down, 30 left-down, 45 right-up
     * and 60 left-up. For example, a 400 px layout and 100 px buttons give 200 - 50 = 150 px. The
     * 15-minute button's width is used for all four.
     */
    private void setupAnimationToCenter() {
        mAnimationCenter15 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (centerLocation() - centerButton()),
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (centerLocation() - centerButton()));
        mAnimationCenter30 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (-centerLocation() + centerButton()),
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (centerLocation() - centerButton()));
        mAnimationCenter45 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (centerLocation() - centerButton()),
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (-centerLocation() + centerButton()));
        mAnimationCenter60 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (-centerLocation() + centerButton()),
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (-centerLocation() + centerButton()));
    }

    /**
     * Mirror of setupAnimationToCenter: each animation starts at the same offset and ends at 0, so
     * the buttons spread from the centre to their layout positions.
     */
    private void setupAnimationFromCenter() {
        mAnimationCenter15 = new TranslateAnimation(
                Animation.ABSOLUTE, (centerLocation() - centerButton()),
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, (centerLocation() - centerButton()),
                Animation.RELATIVE_TO_SELF, 0f);
        mAnimationCenter30 = new TranslateAnimation(
                Animation.ABSOLUTE, (-centerLocation() + centerButton()),
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, (centerLocation() - centerButton()),
                Animation.RELATIVE_TO_SELF, 0f);
        mAnimationCenter45 = new TranslateAnimation(
                Animation.ABSOLUTE, (centerLocation() - centerButton()),
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, (-centerLocation() + centerButton()),
                Animation.RELATIVE_TO_SELF, 0f);
        mAnimationCenter60 = new TranslateAnimation(
                Animation.ABSOLUTE, (-centerLocation() + centerButton()),
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, (-centerLocation() + centerButton()),
                Animation.RELATIVE_TO_SELF, 0f);
    }

    /**
     * Both setup methods replace the four animation objects, so durations and listeners must be
     * applied afterwards; all four animations start together.
     */
    private void runCenterAnimations(ButtonTimes pressedButton, boolean toCenter, Animation.AnimationListener
            animationListener) {
        if (toCenter) {
            setupAnimationToCenter();
        } else {
            setupAnimationFromCenter();
        }
        setupDurationToCenter(pressedButton);
        mAnimationCenter15.setAnimationListener(animationListener);
        mAnimationCenter30.setAnimationListener(animationListener);
        mAnimationCenter45.setAnimationListener(animationListener);
        mAnimationCenter60.setAnimationListener(animationListener);
        // Fill-after keeps each button at its end offset after the animation finishes, until
        // switchToButtonLayout clears the animations.
        mAnimationCenter15.setFillAfter(true);
        mAnimationCenter30.setFillAfter(true);
        mAnimationCenter45.setFillAfter(true);
        mAnimationCenter60.setFillAfter(true);
        mTime15minButton.startAnimation(mAnimationCenter15);
        mTime30minButton.startAnimation(mAnimationCenter30);
        mTime45minButton.startAnimation(mAnimationCenter45);
        mTime60minButton.startAnimation(mAnimationCenter60);
    }

    /**
     * The pressed button gets 250 ms and every other button gets 500 ms; UNKNOWN gives all four
     * 500 ms.
     */
    private void setupDurationToCenter(ButtonTimes pressedButton) {
        if (pressedButton == ButtonTimes.MINUTES_15) {
            mAnimationCenter15.setDuration(ANIMATION_FAST_DURATION);
        } else {
            mAnimationCenter15.setDuration(ANIMATION_DEFAULT_DURATION);
        }
        if (pressedButton == ButtonTimes.MINUTES_30) {
            mAnimationCenter30.setDuration(ANIMATION_FAST_DURATION);
        } else {
            mAnimationCenter30.setDuration(ANIMATION_DEFAULT_DURATION);
        }
        if (pressedButton == ButtonTimes.MINUTES_45) {
            mAnimationCenter45.setDuration(ANIMATION_FAST_DURATION);
        } else {
            mAnimationCenter45.setDuration(ANIMATION_DEFAULT_DURATION);
        }
        if (pressedButton == ButtonTimes.MINUTES_60) {
            mAnimationCenter60.setDuration(ANIMATION_FAST_DURATION);
        } else {
            mAnimationCenter60.setDuration(ANIMATION_DEFAULT_DURATION);
        }
    }

    /**
     * Widths are read at call time and are 0 before the views are laid out, which would make every
     * offset 0.
     */
    private int centerLocation() {
        return mTimeLayout.getWidth() / 2;
    }

    private int centerButton() {
        return mTime15minButton.getWidth() / 2;
    }

    /**
     * The argument must not be null because equals is called on it. This method clears the cancel
     * flag, hides the progress bar and countdown, restores the white-on-contour look and makes a
     * tap open the time selector.
     */
    public void switchToActivateModeLayout(String fanMode) {
        System.out.println("fanmode test value =" + fanMode);
        mIsBoostCancelled = false;
        mButtonMode = ButtonModes.ACTIVE;
        mProgressBar.setVisibility(View.GONE);
        switchToButtonLayout();
        hideTimeIndicator();
        ColorStateList color = SDKResourceHelper.getColorStateList(getContext(), android.R.color.white);
        mModeButton.setTextColor(color);
        mModeButton.setBackgroundResource(R.drawable.mode_button_contour_bg);
        mModeButton.setOnClickListener(view -> switchToTimeSelectorLayout());

        // Upper-case mode names map to their string resources; any other value, such as OFF, is
        // displayed as given.
        if (fanMode.equals("BOOST")) {
            setBoostButtonText(R.string.mode_boost);
        } else if (fanMode.equals("LOW")) {
            setBoostButtonText(R.string.mode_low);
        }else if (fanMode.equals("PURGE")) {
            setBoostButtonText(R.string.mode_purge);
        }else {
            setBoostButtonText(fanMode);
        }
    }

    /**
     * Shows the countdown indicator and turns the mode button into a white Cancel button whose tap
     * runs cancelMode. The button is made clickable again here because cancelToWaitMode disables
     * it.
     */
    public void switchToCancelLayout() {
        mButtonMode = ButtonModes.CANCEL;
        mProgressBar.setVisibility(View.GONE);
        switchToButtonLayout();
        showTimeIndicator();
        ColorStateList color = SDKResourceHelper.getColorStateList(getContext(), R.color.mode_button_selected);
        mModeButton.setTextColor(color);
        mModeButton.setBackgroundResource(R.drawable.mode_button_white_bg);
        mModeButton.setOnClickListener(view -> cancelMode());
        setBoostButtonText(R.string.cancel);
        mModeButton.setClickable(true);
    }

    final void onCancelClicked(View view) {
        cancelMode();
    }

    /**
     * The resource is resolved to text and then passed through the String overload, which maps the
     * resolved text back to a resource id.
     */
    private void setBoostButtonText(@StringRes int stringRes) {
        setBoostButtonText(getResources().getString(stringRes));
        System.out.println("stringRes1 =" + stringRes);
    }

    /**
     * The comparison is exact and case sensitive. The empty string falls to the last branch and
     * clears the text, which cancelToWaitMode relies on.
     */
    private void setBoostButtonText(String text) {
        System.out.println("stringRes2 =" + text);
        if (text.equals("Boost")) {
            mModeButton.setText(R.string.mode_boost);
        } else if (text.equals("Low")) {
            mModeButton.setText(R.string.mode_low);
        } else if (text.equals("Purge")) {
            mModeButton.setText(R.string.mode_purge);
        } else {
            mModeButton.setText(text);
        }
    }

    /**
     * The background and text become visible at once. The bounce plays only when the countdown
     * itself was not yet visible, so repeated calls do not replay it, and one Animation instance
     * is shared by the three views.
     */
    private void showTimeIndicator() {
        mCircularCountdownViewBackground.setVisibility(View.VISIBLE);
        mRemainingTimeView.setVisibility(View.VISIBLE);

        if (mCircularCountdownView.getVisibility() != View.VISIBLE) {
            Animation scaleUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_bounce);
            mCircularCountdownView.setVisibility(VISIBLE);
            mCircularCountdownView.startAnimation(scaleUpAnimation);
            mCircularCountdownViewBackground.startAnimation(scaleUpAnimation);
            mRemainingTimeView.startAnimation(scaleUpAnimation);
        }
    }

    /**
     * If the countdown is already hidden, the other two views are hidden at once. Otherwise all
     * three scale down and are hidden when the shared animation ends, which is safe to repeat
     * because hiding is idempotent.
     */
    private void hideTimeIndicator() {
        if (mCircularCountdownView.getVisibility() != View.VISIBLE) {
            mCircularCountdownViewBackground.setVisibility(View.GONE);
            mRemainingTimeView.setVisibility(View.GONE);
        } else {
            Animation scaleDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down_bounce);
            scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideTimeIndicatorWithoutAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mCircularCountdownViewBackground.startAnimation(scaleDownAnimation);
            mRemainingTimeView.startAnimation(scaleDownAnimation);
            mCircularCountdownView.startAnimation(scaleDownAnimation);
        }
    }

    public void hideTimeIndicatorWithoutAnimation() {
        mCircularCountdownView.setVisibility(View.GONE);
        mCircularCountdownViewBackground.setVisibility(View.GONE);
        mRemainingTimeView.setVisibility(View.GONE);
    }

    /**
     * All views except the time layout are hidden. The buttons are set INVISIBLE rather than GONE
     * so they keep their measured size, which centerButton reads, and they become visible when the
     * spread animation starts.
     */
    private void switchToTimeSelectorLayout() {
        mButtonMode = ButtonModes.TIME_SELECTION;
        mProgressBar.setVisibility(View.GONE);
        mRemainingTimeView.setVisibility(View.GONE);
        mModeButton.setVisibility(View.GONE);
        mCircularCountdownView.setVisibility(View.GONE);
        mCircularCountdownViewBackground.setVisibility(View.GONE);
        mTimeLayout.setVisibility(View.VISIBLE);
        mTime15minButton.setVisibility(INVISIBLE);
        mTime30minButton.setVisibility(INVISIBLE);
        mTime45minButton.setVisibility(INVISIBLE);
        mTime60minButton.setVisibility(INVISIBLE);
        // Posting defers the animation to the time layout's message queue instead of reading
        // widths in the same call that made the layout visible.
        mTimeLayout.post(() -> runCenterAnimations(ButtonTimes.UNKNOWN, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setTimesButtonVisible();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
    }

    /**
     * Runs the same spread-from-centre animation as the runnable posted in
     * switchToTimeSelectorLayout; TimeSelectorRunnable calls it.
     */
    final void onTimeSelectorPosted() {
        runCenterAnimations(ButtonTimes.UNKNOWN, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setTimesButtonVisible();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clearing the animations removes the fill-after offsets, so the time buttons start from their
     * layout positions the next time the selector opens.
     */
    private void switchToButtonLayout() {
        mButtonMode = ButtonModes.BUTTON;
        mProgressBar.setVisibility(View.GONE);
        mModeButton.setVisibility(View.VISIBLE);
        mTimeLayout.setVisibility(View.GONE);
        mTime15minButton.clearAnimation();
        mTime30minButton.clearAnimation();
        mTime45minButton.clearAnimation();
        mTime60minButton.clearAnimation();
    }

    /**
     * True only once a start timestamp above 0 is set and at least 5000 ms have passed; for
     * example, a start of 10000 and a current time of 15000 give true.
     */
    public boolean isProgressTimeOuted() {
        return switchingModeStartTimestamp > 0 && (SystemClock.elapsedRealtime()
                - switchingModeStartTimestamp >= SWITCHING_MODE_TIMEOUT);
    }

    public boolean isWaitModeTimeout() {
        return waitingModeStartTimestamp > 0 && (SystemClock.elapsedRealtime()
                - waitingModeStartTimestamp >= SWITCHING_MODE_TIMEOUT);
    }

    /**
     * Sets the cancelled flag before entering the waiting state and posting FanMode.OFF, so
     * listeners that query isBoostCancelled see true.
     */
    private void cancelMode() {
        mIsBoostCancelled = true;
        cancelToWaitMode();//switch to wait (timer) mode
        EventBus.getDefault().post(new SwitchedToFanModeEvent(FanMode.OFF));
    }

    /**
     * Records the start for isWaitModeTimeout, blocks further taps, blanks the label and shows the
     * progress bar, which is what isWaiting checks.
     */
    private void cancelToWaitMode() {
        waitingModeStartTimestamp = SystemClock.elapsedRealtime();
        mModeButton.setClickable(false);
        setBoostButtonText("");
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * UNKNOWN leaves progressMinutes at 0 and shows "0:00". For 45, seconds becomes 2700, minutes
     * becomes 45 and the remainder is 0, so the label reads "45:00". The countdown is then filled
     * and shown before the event with mFanMode and the minutes is posted.
     */
    private void onTimeSelected(ButtonTimes buttonTime) {
        int progressMinutes = 0;

        if (buttonTime == ButtonTimes.MINUTES_15) {
            progressMinutes = TIME_15_MIN;
        } else if (buttonTime == ButtonTimes.MINUTES_30) {
            progressMinutes = TIME_30_MIN;
        } else if (buttonTime == ButtonTimes.MINUTES_45) {
            progressMinutes = TIME_45_MIN;
        } else if (buttonTime == ButtonTimes.MINUTES_60) {
            progressMinutes = TIME_60_MIN;
        }

        long seconds = progressMinutes * 60;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        String progressString = String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
        setRemaining(progressString);
        setRemainingTimeRatio(FULL_CIRCULAR_FILL);
        showTimeIndicator();
        EventBus.getDefault().post(new SwitchedToFanModeEvent(mFanMode, progressMinutes));
    }

    public boolean isBoostCancelled() {
        return mIsBoostCancelled;
    }

    /**
     * The waiting state is defined solely by the progress bar's visibility, which only
     * cancelToWaitMode turns on.
     */
    public boolean isWaiting() {
        return mProgressBar.getVisibility() == View.VISIBLE;
    }
}
