package keyboard;

public interface KeyboardHeightObserver {
    /** height is 0 when the keyboard is hidden. */
    void onKeyboardHeightChanged(int height, int orientation);
}
