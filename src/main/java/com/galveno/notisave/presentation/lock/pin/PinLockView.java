/*
 * PIN entry pad built as a RecyclerView. The adapter lays out KEYS as a three-column grid. Each
 * tap goes to onKey, which edits the pin string, repaints the attached dots and tells the
 * listener. Both the dots and the listener may be absent and are checked for null. The dots only
 * rebuild on setPinLength if they are already attached.
 */
package com.galveno.notisave.presentation.lock.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import pinlock.PinListener;

/** PIN pad: digits 1-9, 0 and delete on a left-to-right grid. */
public class PinLockView extends RecyclerView {
    /**
     * Index 9 is a blank, inert cell and index 11 is delete, which gives the rows 1-3, 4-6, 7-9,
     * and blank-0-Del.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Del"};
    private String pin = "";
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinListener listener;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LTRGridLayoutManager(context, 3));
        setAdapter(new KeyAdapter());
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
    }

    public void setPinLockListener(PinListener listener) {
        this.listener = listener;
    }

    public void setPinLength(int length) {
        pinLength = length;
        if (indicatorDots != null) indicatorDots.setPinLength(length);
    }

    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) indicatorDots.updateDot(0);
    }

    private void onKey(String key) {
        if (key.isEmpty()) return;
        if (key.equals(KEYS[11])) {
            if (pin.isEmpty()) return;
            pin = pin.substring(0, pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin += key;
        }
        if (indicatorDots != null) indicatorDots.updateDot(pin.length());
        if (listener == null) return;
        // Deleting down to empty gives onEmpty, reaching pinLength gives onComplete, and anything
        // else gives onPinChange. For example, with length 4, "12" sends onPinChange(2, "12").
        if (pin.isEmpty()) listener.onEmpty();
        else if (pin.length() == pinLength) listener.onComplete(pin);
        else listener.onPinChange(pin.length(), pin);
    }

    private class KeyAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView key = new TextView(parent.getContext());
            key.setGravity(Gravity.CENTER);
            key.setTextSize(26);
            key.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * getResources().getDisplayMetrics().density)));
            return new ViewHolder(key) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView key = (TextView) holder.itemView;
            key.setText(KEYS[position]);
            // The position is read from the holder at tap time rather than captured at bind time.
            key.setOnClickListener(v -> onKey(KEYS[holder.getAdapterPosition()]));
        }

        @Override
        public int getItemCount() {
            return KEYS.length;
        }
    }
}
