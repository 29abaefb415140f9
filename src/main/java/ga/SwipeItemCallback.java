/*
 * Connects ItemTouchHelper to the unread list. getMovementFlags decides per row whether it can be
 * swiped, and onSwiped removes the row from PageParentAdapter before handing the item to
 * MainPresenter.
 */
package ga;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.notisave.presentation.lv0.notice.MainPresenter;
import com.galveno.notisave.presentation.lv0.notice.page.PageParentAdapter;

import w8.NotiItem;

/** Unread list: a row swiped sideways leaves the list and the presenter marks it read. */
public class SwipeItemCallback extends ItemTouchHelper.Callback {
    private final MainPresenter presenter;
    private final PageParentAdapter adapter;

    public SwipeItemCallback(MainPresenter presenter, PageParentAdapter adapter) {
        this.presenter = presenter;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // A row cannot be swiped in edit mode, or when the adapter returns no item for its
        // position. Either swipe direction is allowed otherwise.
        boolean swipeable = !presenter.isEditMode() && adapter.getItem(holder.getAdapterPosition()) != null;
        return makeMovementFlags(0, swipeable ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
        // No drag flags are set, so rows never move and this only satisfies the required method.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        NotiItem item = adapter.getItem(holder.getAdapterPosition());
        if (item != null) {
            // Both directions are handled the same way. The row leaves the adapter first, and then
            // the presenter gets the item.
            adapter.removeItem(item);
            presenter.onItemSwiped(item);
        }
    }
}
