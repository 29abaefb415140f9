/*
 * Adapts the Lv1 title rows for a RecyclerView without holding a list of its own: every count and
 * bind reads presenter.getItems(), so the presenter must notify it after replacing that list. The
 * constructor registers the adapter with the presenter, which is how the presenter gets it. Each
 * bound row shows the group title, content, time and count, shows its checkbox only in delete
 * mode, and forwards taps and long presses to the presenter with the holder's current position.
 */
package com.galveno.notisave.presentation.lv1;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveno.notisave.R;

import java.util.List;

import model.NotiInfo;
import model.TitleInfo;
import n8.AppIconLoader;
import n8.FileManager;
import w8.AppItem;

/** Title rows of one app (Lv1). The rows live in the presenter; taps go to it. */
public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.TitleHolder> {
    private final DetailPresenter presenter;
    private final AppItem app;
    private final AppIconLoader iconLoader;

    public NotiAdapter(DetailPresenter presenter, AppItem app, Activity activity) {
        this.presenter = presenter;
        this.app = app;
        this.iconLoader = AppIconLoader.getInstance(activity, FileManager.getInstance(activity));
        presenter.setAdapter(this);
    }

    public List<NotiInfo> getItems() {
        return presenter.getItems();
    }

    /**
     * Only rows of view type 0 are touched; every row DetailDataSource builds has that type.
     */
    public void setCheckedAll(boolean checked) {
        for (NotiInfo info : getItems()) {
            if (info.getViewType() == 0) info.getNotiData().isChecked = checked;
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_pkg, parent, false));
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, int position) {
        // The cast assumes TitleInfo rows, which is what DetailDataSource creates.
        TitleInfo title = (TitleInfo) getItems().get(position).getNotiData();
        holder.title.setText(title.getGroupTitle());
        holder.content.setText(title.content);
        holder.date.setText(title.notiAt);
        holder.count.setText(String.valueOf(title.count));
        // Read again on every bind, so a full redraw after a mode change shows or hides all
        // checkboxes.
        holder.checkBox.setVisibility(presenter.isDeleteMode() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(title.isChecked);
        iconLoader.loadNotiIcon(app, title, holder.icon);
        // The position is read when the tap happens, not when the row was bound, so moves since
        // binding are followed; NO_POSITION is rejected by the presenter's range check.
        holder.itemView.setOnClickListener(v -> presenter.onItemClick(v, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            presenter.onItemLongClick(holder.getAdapterPosition());
            // Returning true consumes the long press, so no click fires after it.
            return true;
        });
    }

    /**
     * Looks up the row's views once per inflated item so binds need no searches.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView icon;
        final TextView title, content, date, count;

        TitleHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.check_box);
            icon = v.findViewById(R.id.icon);
            title = v.findViewById(R.id.title);
            content = v.findViewById(R.id.content);
            date = v.findViewById(R.id.date);
            count = v.findViewById(R.id.count);
        }
    }
}
