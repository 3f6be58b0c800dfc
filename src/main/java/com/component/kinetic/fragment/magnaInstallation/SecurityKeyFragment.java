/*
 * Screen in an installation flow that collects a device id and security key and hands both to the
 * hosting activity's connect listener. The key is either typed into the text field or read from a
 * QR or Code 128 barcode that arrives as a ScannedCodeEvent on the EventBus, which the fragment
 * listens to only between onStart and onStop. A scanned code with a semicolon is split into id and
 * key, and the key is written into the field, because connectToAp always reads the key back from
 * the field. The camera toggle drives a permission check, detector setup and preview start;
 * onPause stops the preview and onDestroy releases it. The host can call
 * showWrongDeviceCredentialsMessage to show an error that ends in a clickable link to connect
 * directly.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.event.ScannedCodeEvent;
import com.component.kinetic.listener.OnConnectDirectlyClickListener;
import com.component.kinetic.listener.OnConnectToDeviceClickListener;
import com.component.kinetic.utils.BarcodeTrackerFactory;
import com.component.kinetic.view.CameraPreview;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selvitia.utils.utils.AlertManager;
import com.selvitia.utils.utils.ConnectionUtils;
import com.selvitia.utils.utils.KeyboardUtils;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.VolutionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityKeyFragment extends InstallationBaseFragment {

    private static final String TAG = LogUtils.makeLogTag(SecurityKeyFragment.class);

    /**
     * Request code passed to requestPermissions and checked again in handleAppPermissions, so that
     * a permission result is acted on only when it answers this camera request.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 123;

    public static final String MESSAGE_TIMEOUT = "timeout";
    public static final String MESSAGE_WRONG_SECRET_KEY = "Internal TLS error";

    @BindView(R.id.securityKeyInputLayout) protected TextInputLayout securityKeyInputLayout;
    @BindView(R.id.securityKeyEditText) protected TextInputEditText securityKeyEditText;
    @BindView(R.id.deviceFoundTitle) protected TextView deviceFoundTitle;
    @BindView(R.id.errorMessageTextView) protected TextView errorMessageTextView;
    @BindView(R.id.cameraPreview) protected CameraPreview cameraPreview;
    @BindView(R.id.cameraIconToggleButton) protected ToggleButton cameraIconToggleButton;

    /**
     * Stays empty until a scan sets it, so the typed-key path sends whatever value it holds at
     * that moment: empty if no scan has run yet.
     */
    private String mDeviceId = "";
    private String mSecurityKey = "";
    /**
     * Application context set in onStart and used for toasts and for building the barcode
     * detector, so both rely on onStart having run first.
     */
    private Context mContext;
    /**
     * Built lazily on the first camera setup and reused by every later setup.
     */
    private BarcodeDetector mBarcodeDetector;

    /**
     * Set in onAttach only if the activity implements the interface and stays null otherwise,
     * which is why every caller checks it for null first.
     */
    private OnConnectToDeviceClickListener mOnConnectToDeviceClickListener;
    private OnConnectDirectlyClickListener mOnConnectDirectlyClickListener;

    public SecurityKeyFragment() {
        super(R.layout.fragment_magna_setup_security_key);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnConnectToDeviceClickListener) {
            mOnConnectToDeviceClickListener = (OnConnectToDeviceClickListener) activity;
        }
        if (activity instanceof OnConnectDirectlyClickListener) {
            mOnConnectDirectlyClickListener = (OnConnectDirectlyClickListener) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so scanned codes reach onEventMainThread only
        // while the fragment is started.
        EventBus.getDefault().register(this);

        mContext = getActivity().getApplicationContext();

        VolutionUtils.checkGooglePlayServicesAvailability(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before both setup calls, because they use the bound views.
        ButterKnife.bind(this, view);

        setupCameraButton();
        setupInputField();
    }

    private void setupCameraButton() {
        // Unchecked before the listener is attached, so this call does not trigger stopCamera.
        cameraIconToggleButton.setChecked(false);
        // setupCamera and stopCamera also set the checked state, so they re-enter this listener
        // whenever the state actually changes.
        cameraIconToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                openCamera();
            } else {
                stopCamera();
            }
        });
    }

    private void setupInputField() {

        // Clears any error before the first keystroke.
        resetErrorState();

        securityKeyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, including setText from a scan, hides a stale empty-key or wrong-key
                // message.
                resetErrorState();
            }
        });

        // The keyboard's Done action hides the preview and takes the same path as the Connect
        // button.
        securityKeyEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                cameraPreview.setVisibility(View.GONE);
                onSecurityKeyEntered();
                handled = true;
            }
            // Returning false for other actions leaves them to the default handling.
            return handled;
        });

        KeyboardUtils.show(securityKeyEditText);
    }

    private void resetErrorState() {
        // Error mode stays enabled and the text is cleared, so that setError(" ") elsewhere can
        // mark the field red while the message itself goes into errorMessageTextView.
        securityKeyInputLayout.setErrorEnabled(true);
        securityKeyInputLayout.setError("");
        errorMessageTextView.setVisibility(View.GONE);
    }

    private void openCamera() {

        // Runtime permissions exist from API 23 (M) onward; on older versions the manifest grant
        // is enough, so the camera is set up directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askCameraPermission();
        } else {
            setupCamera();
        }
    }

    /**
     * Runs on the main thread because it touches views. For example, "abc;k1" is processed, while
     * "abc" or an empty code only shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScannedCodeEvent event) {
        String scannedCode = event.getScannedCode();
        if (!TextUtils.isEmpty(scannedCode) && scannedCode.contains(";")) {
            processSuccessfulCode(event);
        } else {
            showToast(R.string.qr_code_not_correct);
        }
    }

    private void processSuccessfulCode(ScannedCodeEvent event) {
        // The scanned code holds "deviceId;securityKey".
        String[] scannedResults = event.getScannedCode().split(";", -1);

        // The limit of -1 keeps trailing empty parts, so "id;" gives ["id", ""] and index 1 always
        // exists once a semicolon is present. Parts after a second semicolon are ignored: "a;b;c"
        // gives id "a" and key "b".
        mDeviceId = scannedResults[0];
        mSecurityKey = scannedResults[1];

        securityKeyEditText.setText(mSecurityKey);

        // A scanned code goes straight to connectToAp without the Wi-Fi and network checks that
        // onSecurityKeyEntered runs.
        stopCamera();
        connectToAp();
    }

    /**
     * Called from the binding class on a Connect click and from the Done action. It connects only
     * when Wi-Fi is available and the network is connected; otherwise it shows the matching alert.
     */
    @OnClick(R.id.connect)
    public void onSecurityKeyEntered() {
        // No wi-fi connection available.
        if (!ConnectionUtils.isWiFiAvailable(getActivity())) {
            showAlertView(R.string.connection_alert_title, R.string.connection_alert_message);

            // Wi-fi is available, but there is no network connectivity.
        } else if (!ConnectionUtils.isNetworkConnected(getActivity())) {
            showAlertView(R.string.device_disconnected_alert_title, R.string.device_disconnected_alert_message);
        } else {
            connectToAp();
        }
    }

    private void connectToAp() {
        // Reads the key from the field rather than trusting mSecurityKey, so typed and scanned
        // keys take the same path. A scan of "id;" therefore ends in the empty-key error.
        mSecurityKey = securityKeyEditText.getText().toString();

        // If the security key is empty.
        if (TextUtils.isEmpty(mSecurityKey)) {
            // A single space puts the layout into its error state without showing any text under
            // the field.
            securityKeyInputLayout.setError(" ");
            errorMessageTextView.setVisibility(View.VISIBLE);
            errorMessageTextView.setTextColor(Color.RED);
            errorMessageTextView.setText(getString(R.string.security_key_is_empty_error));
        } else {
            // If the host does not implement the listener, a non-empty key leads to nothing.
            if (mOnConnectToDeviceClickListener != null) {
                mOnConnectToDeviceClickListener.onConnectToDeviceClicked(mDeviceId, mSecurityKey);
            }
        }
    }

    /**
     * Called by the host after a failed connection, and acts only while the fragment is visible.
     * It builds a red error sentence, a black "or try" sentence and a clickable text that calls
     * onConnectDirectlyClicked.
     */
    public void showWrongDeviceCredentialsMessage() {

        if (isVisible()) {
            securityKeyInputLayout.setError(" ");
            errorMessageTextView.setVisibility(View.VISIBLE);

            SpannableStringBuilder errorMessageBuilder = new SpannableStringBuilder();

            SpannableString errorSpannableString = setupSpannableString(R.string.password_id_not_correct_message, Color.RED);
            errorMessageBuilder.append(errorSpannableString);

            SpannableString askTryForAlternateConnectionMessageSpannableString = setupSpannableString(R.string.or_try_message,
                    Color.BLACK);
            errorMessageBuilder.append(askTryForAlternateConnectionMessageSpannableString);

            SpannableString alternateConnectionMessageSpannableString = setClickableMessage(R.string.connecting_directly_message);
            errorMessageBuilder.append(alternateConnectionMessageSpannableString);

            // The ClickableSpan receives taps only with LinkMovementMethod set on the view.
            errorMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            errorMessageTextView.setText(errorMessageBuilder, TextView.BufferType.SPANNABLE);
            Linkify.addLinks(errorMessageTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        }
    }

    @NonNull
    private SpannableString setupSpannableString(@StringRes int resId, int color) {
        String messageToDisplay = getResources().getString(resId);
        SpannableString spannableString = new SpannableString(messageToDisplay);
        // The colour span covers the whole string; the exclusive flags keep text inserted at
        // either edge uncoloured.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, messageToDisplay.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @NonNull
    private SpannableString setClickableMessage(@StringRes int resId) {
        String messageToDisplay = getResources().getString(resId);
        SpannableString spannableString = new SpannableString(messageToDisplay);
        try {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    if (mOnConnectDirectlyClickListener != null) {
                        mOnConnectDirectlyClickListener.onConnectDirectlyClicked();
                    }
                }
            };
            spannableString.setSpan(clickableSpan, 0, messageToDisplay.length(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.LOGE(TAG, "setClickableMessage", e);
        }
        return spannableString;
    }

    public void setNumberOfDevices(int numberOfDevices) {
        // The plural form is chosen by the count, which is also passed as the format argument, so
        // 1 and 3 get different wording with the number filled in.
        deviceFoundTitle.setText(getResources().getQuantityString(R.plurals.numberOfDevicesAvailable, numberOfDevices, numberOfDevices));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraIconToggleButton.isChecked() && (cameraPreview != null)) {

            startCamera();
        }
    }

    private void startCamera() {
        // The permission is checked again here because onResume reaches this method without going
        // through askCameraPermission.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            cameraPreview.startCameraSource();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.permissions_not_granted), Toast.LENGTH_SHORT).show();
        }
    }

    private void askCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setupCamera();
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        String[] requestCameraPermission = new String[] { Manifest.permission.CAMERA };

        // Android returns true here after an earlier denial; the app then shows an explanation
        // dialog, and its callback makes the request. On the first request the result is false, so
        // the request is made directly.
        if (!shouldShowRequestPermissionRationale(requestCameraPermission[0])) {
            requestPermissions(requestCameraPermission, REQUEST_CODE_PERMISSION_CAMERA);
        } else {
            AlertManager alertManager = new AlertManager(getActivity());
            alertManager.showAlertDialog(getString(R.string.app_name), getResources().getString(R.string.permission_camera_rationale), () -> {
                requestPermissions(requestCameraPermission, REQUEST_CODE_PERMISSION_CAMERA);
            });
        }
    }

    private void setupCamera() {
        // Marks the toggle checked, because this method also runs after the permission is granted.
        cameraIconToggleButton.setChecked(true);
        cameraPreview.setupCameraSource(setupBarcodeDetector());
        cameraPreview.setVisibility(View.VISIBLE);
        startCamera();
    }

    private BarcodeDetector setupBarcodeDetector() {
        // The detector is created once; its multi-processor uses the factory to create
        // a tracker for each detected barcode.
        if (mBarcodeDetector == null) {
            // QR_CODE and CODE_128 are bit flags, so OR-ing them lets the detector read both
            // formats.
            mBarcodeDetector = new BarcodeDetector.Builder(mContext).setBarcodeFormats(Barcode.QR_CODE | Barcode.CODE_128).build();
            BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory();
            mBarcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());
        }
        return mBarcodeDetector;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantedPermissionArray) {

        // Only one permission is requested, so a result with exactly one entry is expected; any
        // other length, such as the empty array returned when the request is cancelled, shows the
        // not-granted toast.
        if (grantedPermissionArray.length == 1) {
            handleAppPermissions(requestCode, grantedPermissionArray);
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.permissions_not_granted), Toast.LENGTH_SHORT).show();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantedPermissionArray);
    }

    private void handleAppPermissions(int requestCode, @NonNull int[] grantedPermissionArray) {
        // The grant counts only for this fragment's request code, so the camera is never set up
        // from a result meant for another request.
        if ((requestCode == REQUEST_CODE_PERMISSION_CAMERA) && (grantedPermissionArray[0] == PackageManager.PERMISSION_GRANTED)) {
            setupCamera();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.permissions_not_granted), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera stops on every pause, which also unchecks the toggle.
        stopCamera();
    }

    private void stopCamera() {
        // Both views can be null: onDestroy clears cameraPreview, and the binding's unbind clears
        // both fields.
        if ((cameraPreview != null) && (cameraIconToggleButton != null)) {
            cameraIconToggleButton.setChecked(false);
            cameraPreview.setVisibility(View.GONE);
            cameraPreview.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraPreview != null) {
            // After release the field is set to null, so the null checks in stopCamera and
            // onResume skip it.
            cameraPreview.release();
            cameraPreview = null;
        }

        mSecurityKey = null;
        mDeviceId = null;
    }
}
