/*
 * Runs one fingerprint authentication through FingerprintManager and passes the outcome to a
 * FingerprintCallback. startListening creates a new CancellationSignal for each attempt.
 * stopListening cancels that signal and clears the field. A cleared field tells
 * onAuthenticationError to stay silent for the cancellation error that follows.
 */
package fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.fragment.app.Fragment;

/** Listens for one fingerprint and reports success or a failure that ends the attempt. */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintCallback {
        void onError();

        void onAuthenticated();
    }

    private final FingerprintManager manager;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(FingerprintManager manager, Fragment fragment, FingerprintCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // An error is reported only while an attempt is still listening; after stopListening the
        // signal is null, so the resulting cancel error is dropped.
        if (cancellationSignal != null) callback.onError();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Success is reported whether or not stopListening was called, and the signal is not
        // cleared here.
        callback.onAuthenticated();
    }
}
