package com.galveno.notisave.presentation.etc.save;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.notisave.R;

import java.util.ArrayList;

import manager.AppPackageManager;

import w8.AppItem;

/** App rows with a save switch. */
public class SettingsSaveAdapter extends RecyclerView.Adapter<SettingsSaveAdapter.Holder> {

    public interface SettingsSaveAdapterListener {
        void onClickSwitch(int position, boolean isChecked);
    }

    private final Activity activity;
    private final SettingsSavePresenter presenter;
    private final SettingsSaveAdapterListener listener;
    private ArrayList<AppItem> items = new ArrayList<>();

    public SettingsSaveAdapter(Activity activity, SettingsSavePresenter presenter, SettingsSaveAdapterListener listener) {
        this.activity = activity;
        this.presenter = presenter;
        this.listener = listener;
        presenter.setAdapter(this);
    }

    public void setItems(ArrayList<AppItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void onClickSwitch(int position, boolean isChecked) {
        presenter.onSwitchChanged(items.get(position), isChecked);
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
        holder.check.setChecked(item.isSave);
        holder.check.setOnCheckedChangeListener((b, checked) -> listener.onClickSwitch(holder.getAdapterPosition(), checked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Row of item_app_switch: icon, name and a switch; the show list and add-app list use it too. */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final Switch check;

        public Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.app_icon);
            name = v.findViewById(R.id.app_name);
            check = v.findViewById(R.id.app_check);
        }

        public void bind(Activity activity, AppItem item) {
            name.setText(item.appName);
            icon.setImageDrawable(AppPackageManager.getInstance(activity).getAppIcon(item.packageName));
        }
    }
}
