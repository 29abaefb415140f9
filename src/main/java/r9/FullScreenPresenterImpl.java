/*
 * Asks the image use case for the item's file path when a view attaches, then shows the file, or
 * finishes the screen if the path is null. dropView clears the view so that a result arriving
 * later is ignored.
 */
package r9;

import fullscreen.FullScreenArgs;
import p8.ImageUseCase;

/** Shows the image file of one item; closes the screen when the file is gone. */
public class FullScreenPresenterImpl implements FullScreenPresenter {
    private final FullScreenArgs item;
    private final ImageUseCase imageUseCase;
    private FullScreenView view;

    public FullScreenPresenterImpl(FullScreenArgs item, ImageUseCase imageUseCase) {
        this.item = item;
        this.imageUseCase = imageUseCase;
    }

    @Override
    public void initView(FullScreenView view) {
        this.view = view;
        imageUseCase.loadImagePath(item, path -> {
            // The path arrives in a callback, possibly after dropView or after the view became
            // inactive, so both cases are checked before the view is touched.
            if (this.view == null || !this.view.isActive()) return;
            if (path == null) {
                this.view.finish();
            } else {
                this.view.setImage(path);
            }
        });
    }

    @Override
    public void dropView() {
        view = null;
    }
}
