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

/** App rows of item_app_switch, each with a switch; the subclass says what the switch stands for. */
public abstract class AppSwitchAdapter extends RecyclerView.Adapter<AppSwitchAdapter.Holder> {
    protected final Activity activity;
    protected ArrayList<AppItem> items = new ArrayList<>();

    protected AppSwitchAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Whether the row's switch is on. */
    protected abstract boolean isOn(AppItem item);

    /** The user turned the switch of the row at this position. */
    protected abstract void onSwitch(int position, boolean checked);

    /** Shows the apps whose name holds query (lower case); returns how many are shown. */
    public int showMatching(ArrayList<AppItem> apps, String query) {
        items = new ArrayList<>();
        for (AppItem item : apps) {
            if (item.appName != null && item.appName.toLowerCase().contains(query)) items.add(item);
        }
        notifyDataSetChanged();
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_app_switch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppItem item = items.get(position);
        holder.name.setText(item.appName);
        holder.icon.setImageDrawable(AppPackageManager.getInstance(activity).getAppIcon(item.packageName));
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(isOn(item));
        holder.check.setOnCheckedChangeListener((b, checked) -> onSwitch(holder.getAdapterPosition(), checked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Row of item_app_switch: icon, name and a switch. */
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
    }
}
