/*
 * Drives the lock screen, which has two modes chosen by the launching activity's intent. In change
 * mode it sets a new four-digit PIN, which must be entered twice. Otherwise it checks the entered
 * PIN against the saved one and, on Android M and later, also offers fingerprint unlock. For
 * fingerprint unlock it generates an AES key in the Android Keystore, initialises a cipher with it
 * and hands the cipher to a FingerprintHandler as a CryptoObject. onActivityCreated sets the mode
 * before onResume starts fingerprint listening, and onPause stops it. Every success sets RESULT_OK
 * and finishes the host activity.
 */
package com.galveno.notisave.presentation.lock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import util.Analytics;
import logging.Logger;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseFragment;
import com.galveno.notisave.presentation.lock.pin.IndicatorDots;
import com.galveno.notisave.presentation.lock.pin.PinLockView;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import pref.PrefManager;

import fingerprint.FingerprintHandler;

import pinlock.PinListener;

public class LockFragment extends BaseFragment implements FingerprintHandler.FingerprintCallback{
    public final static String TAG = "LockFragment";
    public final static String IS_CHANGE = "isChange";
    /**
     * Is true only in change mode, after the first PIN has been entered; the next complete PIN is
     * then compared with firstPin.
     */
    private boolean isConfirming;
    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;
    private String firstPin;
    private boolean isChangeMode;
    private TextView infoText;
    /**
     * Set by createKey and then read by initCipher, so createKey has to run first.
     */
    private KeyStore keyStore;
    private Cipher cipher;
    private FingerprintHandler fingerprintHandler;
    private ImageView fingerprintIcon;
    private FingerprintManager.CryptoObject cryptoObject;
    /* Pin Listener init*/
    private PinListener pinListener = new PinListener() {
        @Override
        public void onComplete(final String pin) {
            Logger.LOGI(TAG, "Pin complete");
            // Change mode is a two-step exchange. For example, 1234 is entered and held in
            // firstPin, with a confirm prompt shown. If 1234 is entered again it is saved and the
            // screen finishes. If 1243 is entered instead, the PIN is cleared and entry starts
            // again from the first step.
            if(isChangeMode) {
                if (!isConfirming) {
                    // clearPin blanks firstPin, so it must run before firstPin takes the new
                    // value.
                    clearPin();
                    firstPin = pin;
                    isConfirming = true;
                    infoText.setText(getResources().getString(R.string.lock_setting_info_text_confirm));
                } else {
                    boolean isSame = firstPin.equals(pin);
                    if(isSame){
                        //save number
                        PrefManager.getInstance(getContext()).saveStringValue(TAG, pin);
                        setResultAndFinish();
                    }else{
                        clearPin();
                        isConfirming = false;
                        infoText.setText(getResources().getString(R.string.lock_setting_info_text_confirm_wrong));
                        infoText.setTextColor(getResources().getColor(R.color.search_result_bg));
                    }
                }
            }else{
                // Unlock mode allows unlimited attempts; each mismatch clears the dots and shows
                // the wrong-PIN text.
                String saveNumber = PrefManager.getInstance(getContext()).loadStringValue(TAG, "");
                if(saveNumber.equals(pin)){
                    setResultAndFinish();
                }else{
                    clearPin();
                    infoText.setText(getResources().getString(R.string.lock_setting_info_text_wrong));
                    infoText.setTextColor(getResources().getColor(R.color.search_result_bg));
                }
            }
        }

        @Override
        public void onEmpty() {
            Logger.LOGI(TAG, "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Logger.LOGI(TAG, "Pin changed, new length " + pinLength);
        }
    };

    private void setResultAndFinish() {
        Intent intent = new Intent();
        // Both the PIN path and the fingerprint path end here, so the caller sees the same
        // RESULT_OK whichever way the user unlocked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Checks run in this order: hardware present, USE_FINGERPRINT granted, at least one
     * fingerprint enrolled. The first failed check returns false.
     */
    public boolean checkFingerprint(FingerprintManager f) {
        if (!f.isHardwareDetected()) {
            return false;
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            Logger.LOGI("TAG", "Fingerprint authentication permission not enabled");
            return false;
        } else if (!f.hasEnrolledFingerprints()) {
            Logger.LOGI("TAG", "Register at least one fingerprint in Settings");
            return false;
        }
        return true;
    }

    /**
     * Resets both the confirmation buffer and the visible dots, but leaves isConfirming for the
     * caller to set.
     */
    public void clearPin() {
        firstPin = "";
        indicatorDots.updateDot(0);
        pinLockView.resetPinLockView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pinLockView = (PinLockView) view.findViewById(R.id.pin_lock_view);
        indicatorDots = (IndicatorDots) view.findViewById(R.id.indicator_dots);
        infoText = (TextView) view.findViewById(R.id.info_text);
        infoText.setText(getResources().getString(R.string.lock_setting_info_text));
        fingerprintIcon = (ImageView) view.findViewById(R.id.finger_image);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);
        // With the length set to 4, onComplete fires as soon as the fourth digit is entered.
        pinLockView.setPinLength(4);
        indicatorDots.setIndicatorType(0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if(intent != null) {
            // A missing extra or a missing intent leaves unlock mode, which is the default.
            isChangeMode = intent.getBooleanExtra(IS_CHANGE, false);
        }
    }

    /**
     * Every checked failure is rethrown as a RuntimeException, which initFingerprint catches and
     * handles by hiding the fingerprint icon.
     */
    public void initCipher() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Loading with null initialises the Android Keystore without a stream, so the key
            // alias that createKey just wrote can be looked up.
            keyStore.load(null);
            SecretKey key = (SecretKey)keyStore.getKey("androidHive", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException();
        } catch (KeyPermanentlyInvalidatedException e) {
            throw new RuntimeException();
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | InvalidKeyException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Any route that neither succeeds nor returns early falls through to the final line that hides
     * the icon. That covers pre-M devices, change mode (hidden directly) and exceptions from key
     * or cipher setup.
     */
    public void initFingerprint() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(isChangeMode){
                    fingerprintIcon.setVisibility(View.GONE);
                }else{
                    FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
                    if (fingerprintManager == null || !checkFingerprint(fingerprintManager)) {
                        fingerprintIcon.setVisibility(View.GONE);
                        return;
                    }
                    try {
                        // Called on every resume, so the key under this alias is generated afresh
                        // each time the screen comes back.
                        createKey();
                        initCipher();
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        fingerprintHandler = new FingerprintHandler(fingerprintManager, this, this);
                        fingerprintHandler.startListening(cryptoObject);
                        fingerprintIcon.setVisibility(View.VISIBLE);
                        return;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fingerprintIcon.setVisibility(View.GONE);
    }

    /**
     * The key is bound to user authentication. That is why the cipher is only usable once it is
     * wrapped in a CryptoObject and the user authenticates with a fingerprint.
     */
    protected void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e){
            e.printStackTrace();
        }
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            // A missing AES provider becomes an unchecked exception, which initFingerprint
            // catches.
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
        try {
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("androidHive", 3)
                    .setBlockModes("CBC")
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings("PKCS7Padding")
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.INSTANCE.screenLog(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onCustomBackPressed() {
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler exists only after a successful fingerprint setup, so on paths that skipped
        // setup it is null.
        if(fingerprintHandler != null) {
            fingerprintHandler.stopListening();
        }
    }

    @Override
    public void onError() {
        try {
            // Fingerprint callbacks can arrive after the fragment is detached, and getResources
            // would throw then.
            if (isAdded()) {
                fingerprintIcon.setVisibility(View.GONE);
                infoText.setText(getResources().getString(R.string.lock_setting_info_text));
                // After a fingerprint error, the screen falls back to PIN entry with the icon
                // hidden and the default prompt shown.
                clearPin();
                fingerprintHandler.stopListening();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthenticated() {
        try {
            if (isAdded()) {
                infoText.setText(getResources().getString(R.string.lock_setting_info_text_pass_fingerprint));
                setResultAndFinish();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fingerprint setup reruns on each resume because onPause stops listening.
        initFingerprint();
    }
}
