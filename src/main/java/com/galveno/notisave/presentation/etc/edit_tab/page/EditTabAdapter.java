/*
 * Shows one row per group of the notification tab: its name, a text of the app count followed by
 * the app names, and buttons that send add-apps and delete taps to the presenter. The list is the
 * presenter's own, handed over in setItems, so the presenter edits it and then calls the notify
 * methods here.
 */
package com.galveno.notisave.presentation.etc.edit_tab.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.notisave.R;

import java.util.ArrayList;

import l9.EditTabItem;
import w8.AppItem;

/** Group rows: name, its apps, "add apps" and delete. */
public class EditTabAdapter extends RecyclerView.Adapter<EditTabAdapter.Holder> {
    private final Activity activity;
    private final EditTabPresenter presenter;
    private ArrayList<EditTabItem> items = new ArrayList<>();

    public EditTabAdapter(Activity activity, EditTabPresenter presenter, FragmentManager fragmentManager) {
        this.activity = activity;
        this.presenter = presenter;
        // Registering here makes the presenter pass its list back through setItems.
        presenter.setAdapter(this);
    }

    void setItems(ArrayList<EditTabItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_edit_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EditTabItem item = items.get(position);
        holder.name.setText(item.getCategoryInfo().getCategoryName());
        // Starts with the formatted count text, then appends each name after a comma and space
        // once the builder holds text, giving for example the count text, Mail, Chat.
        StringBuilder apps = new StringBuilder(activity.getString(R.string.edit_tab_app_count, item.getApps().size()));
        for (AppItem app : item.getApps()) apps.append(apps.length() > 0 ? ", " : "").append(app.appName);
        holder.count.setText(apps);
        // Position is read at click time, because deletes and undos shift rows with
        // notifyItemRemoved and notifyItemInserted without rebinding.
        holder.addApps.setOnClickListener(v -> presenter.onClickAddApps(items.get(holder.getAdapterPosition())));
        holder.delete.setOnClickListener(v -> presenter.onClickDelete(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, count;
        final View addApps, delete;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.group_name);
            count = v.findViewById(R.id.group_count);
            addApps = v.findViewById(R.id.group_add_apps);
            delete = v.findViewById(R.id.group_delete);
        }
    }
}
