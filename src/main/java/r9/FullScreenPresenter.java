/*
 * Contract by which a full-screen image view attaches to and detaches from its presenter.
 */
package r9;

public interface FullScreenPresenter {
    void initView(FullScreenView view);

    void dropView();
}
