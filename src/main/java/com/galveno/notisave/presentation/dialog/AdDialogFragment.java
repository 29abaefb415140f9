/*
 * A dialog that shows an ad view in a container with two buttons: cancel only dismisses, and ok
 * dismisses and finishes the host activity. The ad comes from an AdLoadListener set on the
 * fragment; the dialog hands it a callback that adds the loaded view.
 */
package com.galveno.notisave.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import util.Analytics;

import com.galveno.notisave.R;
import com.galveno.notisave.third_party.ad.AdManagerService;

import java.io.Serializable;

public class AdDialogFragment extends DialogFragment implements Serializable{

  public static final String TAG = AdDialogFragment.class.getSimpleName();
  private Context context;

  private LinearLayout adContainer;
  private Button cancelButton;
  private Button okButton;

  private AdLoadListener listener;

  public interface AdLoadListener{
    void onAdLoaded(AdManagerService.Callback<View> callback);
  }

  public static AdDialogFragment newInstance() {
    return new AdDialogFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Analytics.INSTANCE.screenLog(getActivity(), getClass().getSimpleName());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // A context already held is kept; otherwise the host activity is used for the builder.
    if (context == null) context = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    // The view is inflated with no parent and then set on the builder, which attaches it to the
    // dialog.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ad, null);

    adContainer = view.findViewById(R.id.ad_container);
    cancelButton = view.findViewById(R.id.cancel_btn);
    okButton = view.findViewById(R.id.ok_btn);

    builder.setView(view);
    final Dialog dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(true);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // Ok closes both the dialog and the host activity; the null check covers a fragment that is no
    // longer attached.
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        if (getActivity() != null) {
          getActivity().finish();
        }
      }
    });

    // setListener must be called before the dialog is created. onDetach clears it, so a dialog
    // re-created after a re-attach (rotation, restore) shows no ad.
    if (listener != null) listener.onAdLoaded(new AdManagerService.Callback<View>() {
      @Override
      public void onDataLoaded(View data) {
        // A null view from the ad service leaves the container empty, and the dialog still shows
        // its buttons.
        if (data != null) {
          adContainer.addView(data);
        }
      }
    });

    return dialog;
  }

  public void setListener(AdLoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.listener = null;
  }
}
