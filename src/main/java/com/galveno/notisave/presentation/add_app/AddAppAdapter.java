package com.galveno.notisave.presentation.add_app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.etc.save.SettingsSaveAdapter.Holder;

import java.util.ArrayList;

import w8.AppItem;

/** App rows with a check for group membership. */
public class AddAppAdapter extends RecyclerView.Adapter<Holder> {
    private final Activity activity;
    private final AddAppPresenter presenter;
    private ArrayList<AppItem> items = new ArrayList<>();

    public AddAppAdapter(Activity activity, AddAppPresenter presenter) {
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
        holder.check.setChecked(item.isChecked);
        holder.check.setOnCheckedChangeListener((b, checked) -> presenter.onItemChecked(items.get(holder.getAdapterPosition()), checked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
