package pinlock;

/** Events of the PIN pad. */
public interface PinListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
