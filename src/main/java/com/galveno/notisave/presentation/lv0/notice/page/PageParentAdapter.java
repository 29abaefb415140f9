/*
 * Lists the rows of one category page, where the rows list mixes NotiItem app rows with Integer ad
 * keys. Ads go in at index AD_FIRST and every AD_INTERVAL rows after, tracked by nextAdPos. A
 * footer slot one past the last row shows the load-more progress. getLastAppId tells the presenter
 * where the next page starts. Row taps go to MainPresenter and row menu actions to
 * MainPagePresenter.
 */
package com.galveno.notisave.presentation.lv0.notice.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.galveno.notisave.R;
import com.galveno.notisave.presentation.lv0.notice.MainPresenter;

import java.util.ArrayList;
import java.util.List;

import manager.AppPackageManager;

import w8.NotiItem;

/**
 * Rows of a category page: one row per app (its newest notification), ad rows among them, and a
 * footer row after them that shows the load-more progress.
 */
public class PageParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_NOTI = 0, TYPE_AD = 1, TYPE_FOOTER = 2;
    /**
     * The first ad goes at index 2, and each next ad six rows after the last one placed: 2, 8, 14.
     */
    private static final int AD_FIRST = 2, AD_INTERVAL = 6;
    private final MainPagePresenter presenter;
    private final Activity activity;
    /** NotiItem rows and Integer ad keys. */
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * loading drives the footer spinner; hasMore changes only when a load ends and decides whether
     * getLastAppId gives a next start.
     */
    private boolean loading;
    private boolean hasMore;
    /**
     * Index for the next ad; setItems with replace and removeAds reset it to AD_FIRST.
     */
    private int nextAdPos = AD_FIRST;

    public PageParentAdapter(MainPagePresenter presenter, Activity activity, String categoryName,
                             RequestManager glide, FragmentManager fragmentManager) {
        this.presenter = presenter;
        this.activity = activity;
        presenter.setAdapter(this);
    }

    /** result: more rows can be loaded after these. */
    public void setLoadStatus(boolean loading, boolean result) {
        this.loading = loading;
        // While a load runs the old hasMore is kept, so a failed load keeps its earlier value.
        if (!loading) hasMore = result;
        // The footer sits at index rows.size(); redrawing it updates the spinner, and with no rows
        // there is no footer to redraw.
        if (hasItem()) notifyItemChanged(rows.size());
    }

    public int getMainItemCount() {
        return rows.size();
    }

    public boolean isLoad() {
        return loading;
    }

    public boolean hasItem() {
        return !rows.isEmpty();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, added only when there are rows, so an empty page shows
        // nothing at all.
        return rows.isEmpty() ? 0 : rows.size() + 1;
    }

    /** The appId of the last row, to load the rows after it; 0 when there are no more. */
    public int getLastAppId() {
        // The hasMore check in the loop makes the result 0 once the list is complete. Trailing ad
        // rows are skipped, so the last app row gives the start of the next page.
        for (int i = rows.size() - 1; hasMore && i >= 0; i--) {
            if (rows.get(i) instanceof NotiItem) return ((NotiItem) rows.get(i)).getAppId();
        }
        return 0;
    }

    public NotiItem getItem(int position) {
        // Null for ad rows, the footer and positions outside the list.
        return position >= 0 && position < rows.size() && rows.get(position) instanceof NotiItem
                ? (NotiItem) rows.get(position) : null;
    }

    public List<NotiItem> getItems() {
        ArrayList<NotiItem> items = new ArrayList<>();
        for (Object row : rows) if (row instanceof NotiItem) items.add((NotiItem) row);
        return items;
    }

    /** replace: the rows start over (ads must be taken out first with removeAds). */
    public void setItems(List<NotiItem> items, boolean replace) {
        if (replace) {
            rows.clear();
            // Appending pages keeps nextAdPos, so ads keep their spacing across pages; a full
            // replace starts the schedule over.
            nextAdPos = AD_FIRST;
        }
        rows.addAll(items);
        notifyDataSetChanged();
    }

    /** A reloaded app row goes to the top in place of the old one. */
    public void replaceApp(int appId, List<NotiItem> items) {
        // Walks backwards so removing a row doesn't shift rows not yet checked; ad rows are left
        // in place.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) instanceof NotiItem && ((NotiItem) rows.get(i)).getAppId() == appId) rows.remove(i);
        }
        rows.addAll(0, items);
        notifyDataSetChanged();
    }

    public void removeItem(NotiItem item) {
        // Looks the row up by equals, which can differ from its adapter position once ads are
        // inserted.
        int index = rows.indexOf(item);
        if (index >= 0) {
            rows.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void addAd(int key) {
        if (!hasItem()) return;
        // With fewer rows than nextAdPos the ad goes at the end: with a single row, the ad lands
        // at index 1 and the next at 7.
        int position = Math.min(nextAdPos, rows.size());
        rows.add(position, key);
        nextAdPos = position + AD_INTERVAL;
        notifyItemInserted(position);
    }

    /** Takes the ad rows out and returns their keys. */
    public List<Integer> removeAds() {
        ArrayList<Integer> keys = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            // Walks backwards so removals keep the remaining indexes valid; the keys come back
            // last position first.
            if (rows.get(i) instanceof Integer) keys.add((Integer) rows.remove(i));
        }
        nextAdPos = AD_FIRST;
        notifyDataSetChanged();
        return keys;
    }

    @Override
    public int getItemViewType(int position) {
        // Position rows.size() is the footer slot that getItemCount adds.
        if (position == rows.size()) return TYPE_FOOTER;
        return rows.get(position) instanceof Integer ? TYPE_AD : TYPE_NOTI;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            // When the ad manager gives no holder, the ad slot falls through to the footer layout
            // below.
            RecyclerView.ViewHolder holder = presenter.getMainPresenter().getAdManager().getViewHolder(parent);
            if (holder != null) return holder;
        }
        if (viewType == TYPE_NOTI) return new NotiHolder(inflater.inflate(R.layout.item_noti, parent, false));
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_progress, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotiHolder) {
            ((NotiHolder) holder).bind((NotiItem) rows.get(position));
        } else if (position == rows.size()) {
            // INVISIBLE rather than GONE keeps the footer's height when the spinner is off.
            holder.itemView.findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        } else if (getItemViewType(position) == TYPE_AD) {
            try {
                // Binding an ad can throw, and the exception is caught so one bad ad row doesn't
                // stop the list from drawing.
                presenter.getMainPresenter().getAdManager().onBind(holder, (Integer) rows.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMenu(View anchor, NotiItem item) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        // Menu ids 0, 1 and 2 are matched in the click listener below; any id other than 0 and 1
        // is treated as no-save.
        menu.add(0, 0, 0, R.string.main_menu_export);
        menu.add(0, 1, 1, R.string.main_menu_hide);
        menu.add(0, 2, 2, R.string.main_menu_no_save);
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == 0) presenter.getMainPresenter().onExportClicked(item);
            else if (menuItem.getItemId() == 1) presenter.onHideAppClicked(item);
            else presenter.onNoSaveClicked(item);
            return true;
        });
        popup.show();
    }

    private class NotiHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final ImageView icon;
        final TextView appName, time, title, content, unread;
        final View more;

        NotiHolder(View view) {
            super(view);
            check = view.findViewById(R.id.noti_check);
            icon = view.findViewById(R.id.noti_icon);
            appName = view.findViewById(R.id.noti_app_name);
            time = view.findViewById(R.id.noti_time);
            title = view.findViewById(R.id.noti_title);
            content = view.findViewById(R.id.noti_content);
            unread = view.findViewById(R.id.noti_unread);
            more = view.findViewById(R.id.noti_more);
        }

        void bind(NotiItem item) {
            MainPresenter main = presenter.getMainPresenter();
            // Edit mode shows the check box and hides the menu button; it is read on each bind, so
            // the setEditMode call to notifyAdapter redraws every row.
            boolean editMode = main.isEditMode();
            appName.setText(item.getAppName());
            time.setText(item.getNotiAt());
            title.setText(item.getTitle());
            content.setText(item.getContent());
            unread.setText(String.valueOf(item.getUnreadCnt()));
            unread.setVisibility(item.getUnreadCnt() > 0 ? View.VISIBLE : View.GONE);
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            check.setChecked(item.isChecked());
            more.setVisibility(editMode ? View.GONE : View.VISIBLE);
            icon.setImageDrawable(AppPackageManager.getInstance(activity).getAppIconOrDefault(item.getPackageName()));
            // Listeners are set again on each bind because holders are recycled and must point at
            // the row now shown.
            icon.setOnClickListener(v -> main.onAppClicked(v, item));
            appName.setOnClickListener(v -> main.onAppClicked(v, item));
            itemView.setOnClickListener(v -> main.onItemClicked(v, item));
            itemView.setOnLongClickListener(v -> {
                main.onItemLongClicked(item);
                return true;
            });
            more.setOnClickListener(v -> showMenu(v, item));
        }
    }
}
