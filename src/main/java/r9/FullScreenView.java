/*
 * What the full-screen presenter needs from its screen: closing it, a liveness check and showing
 * an image file.
 */
package r9;

public interface FullScreenView {
    void finish();

    boolean isActive();

    void setImage(String fileName);
}
