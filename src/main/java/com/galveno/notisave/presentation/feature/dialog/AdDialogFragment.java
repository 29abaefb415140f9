/*
 * Shows a dialog with an ad area and two buttons. Cancel only dismisses it, while OK dismisses it
 * and also finishes the host activity. The ad view is not fetched here: onCreateDialog passes a
 * callback to the listener given through setListener, and the callback adds any non-null view it
 * receives to the container. So setListener has to be called before the dialog is created.
 */
package com.galveno.notisave.presentation.feature.dialog;

import res.ResourceIds;

import res.ResourceLayouts;

import common.AnalyticsLogger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galveno.notisave.external.ad.AdManagerService;

import java.io.Serializable;

/**
 * 광고를 보여주는 팝업창
 */
public class AdDialogFragment extends DialogFragment implements Serializable {
    public static final String TAG = "AdDialogFragment";

    private Context context;
    private Button cancelButton;
    private Button okButton;
    private LinearLayout adContainer;

    private AdLoadedListener listener;

    public AdDialogFragment() {

    }

    public static AdDialogFragment newInstance() {
        return new AdDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.INSTANCE.screenLog(getActivity(), getClass().getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // context is assigned nowhere else in this class, so the host activity is its only source.
        if(this.context == null) {
            this.context = getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because builder.setView attaches the view to the dialog.
        View rootView = inflater.inflate(ResourceLayouts.dialog_ad, null);
        adContainer = rootView.findViewById(ResourceIds.ad_container);
        cancelButton = rootView.findViewById(ResourceIds.cancel_btn);
        okButton = rootView.findViewById(ResourceIds.ok_btn);

        builder.setView(rootView);

        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside dismisses the dialog the same way as cancel, and the activity is not
        // finished.
        dialog.setCanceledOnTouchOutside(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Guards against the fragment no longer being attached to an activity when the
                // click arrives.
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // A dialog recreated without setListener (after rotation or onDetach) shows no ad.
        if(listener != null) listener.onAdLoaded(new AdManagerService.Callback<View>() {
            @Override
            public void onDataLoaded(View data) {
                // A null view leaves the container empty. The callback may run after
                // onCreateDialog returns, since adContainer is already set by then.
                if(data != null) {
                    adContainer.addView(data);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener reference when the fragment leaves its activity.
        listener = null;
    }

    public void setListener(AdLoadedListener loadedListener) {
        listener = loadedListener;
    }

    /**
     * The host implements this to fetch an ad view and deliver it through the given callback.
     */
    public interface AdLoadedListener {
        void onAdLoaded(AdManagerService.Callback<View> adCallback);
    }
}
