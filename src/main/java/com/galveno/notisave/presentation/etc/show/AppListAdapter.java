package com.galveno.notisave.presentation.etc.show;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.etc.save.SettingsSaveAdapter.Holder;

import java.util.ArrayList;

import w8.AppItem;

/** App rows with a show switch. */
public class AppListAdapter extends RecyclerView.Adapter<Holder> {
    private final Activity activity;
    private final SettingsPresenter presenter;
    private ArrayList<AppItem> items = new ArrayList<>();

    public AppListAdapter(Activity activity, SettingsPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        presenter.setAdapter(this);
    }

    public void setItems(ArrayList<AppItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_app_switch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppItem item = items.get(position);
        holder.bind(activity, item);
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(item.isShow);
        holder.check.setOnCheckedChangeListener((b, checked) -> presenter.onSwitchChanged(items.get(holder.getAdapterPosition()), checked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
