/*
 * An end-of-session notice dialog built from a NoticeEndInfo in the arguments. It shows the
 * notice's title, body, call-to-action text and an optional image. The image and the
 * call-to-action text both open the notice's link. Ok dismisses and finishes the host activity. If
 * the notice allows it, a checkbox sets doNotShowAgain; ok then saves the notice version under a
 * preference key before finishing.
 */
package com.galveno.notisave.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import logging.Logger;
import util.Analytics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galveno.notisave.R;

import java.io.Serializable;

import pref.PrefManager;

import model.NoticeEndInfo;

public class NoticeEndDialogFragment extends DialogFragment implements Serializable{

  public static final String TAG = NoticeEndDialogFragment.class.getSimpleName();
  public static final String POPUP_NOTICE_ARG = "POPUP_NOTICE_ARG";

  private ImageView noticeImage;
  private TextView titleView;
  private TextView contentView;
  private TextView callToActionView;
  private Button cancelButton;
  private Button okButton;

  private Context context;

  private NoticeEndInfo notice;

  private PrefManager preferenceManager;
  private RequestManager glideRequestManager;

  private LinearLayout doNotShowAgainLayout;
  private CheckBox doNotShowAgainCheckBox;
  /**
   * Set only by the checkbox listener and read only in onOkClick. It stays false when the checkbox
   * is hidden.
   */
  private boolean doNotShowAgain;

  public static NoticeEndDialogFragment newInstance(NoticeEndInfo noticeInfo) {
    NoticeEndDialogFragment fragment = new NoticeEndDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable(POPUP_NOTICE_ARG, noticeInfo);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // A missing notice leads to dismiss, as in the start-up notice dialog.
      notice = (NoticeEndInfo) getArguments().getSerializable(POPUP_NOTICE_ARG);
      if (notice == null) dismiss();
    }
    Analytics.INSTANCE.screenLog(getActivity(), getClass().getSimpleName());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    if (context == null) context = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_end_notice, null);

    noticeImage = view.findViewById(R.id.notice_image);
    titleView = view.findViewById(R.id.title);
    contentView = view.findViewById(R.id.content);
    callToActionView = view.findViewById(R.id.call_to_action);
    cancelButton = view.findViewById(R.id.cancel_btn);
    okButton = view.findViewById(R.id.ok_btn);
    preferenceManager = PrefManager.getInstance(context);

    glideRequestManager = Glide.with(context);

    //do not show again
    doNotShowAgainLayout = view.findViewById(R.id.do_not_show_again_layout);
    doNotShowAgainCheckBox = view.findViewById(R.id.checkbox);

    setupViews();

    builder.setView(view);
    final Dialog dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  private void setupViews(){
    if (!TextUtils.isEmpty(notice.getImageUrl())) {
      Logger.LOGI("setDialog", "url : " + notice.getImageUrl());

      glideRequestManager.load(notice.getImageUrl())
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(
                @Nullable GlideException e,
                Object model,
                Target<Drawable> target,
                boolean isFirstResource) {
              Logger.LOGI("setDialogInfo", "onLoadFailed : " + e);
              return false;
            }

            @Override
            public boolean onResourceReady(
                Drawable resource,
                Object model,
                Target<Drawable> target,
                DataSource dataSource,
                boolean isFirstResource) {
              Logger.LOGI("setDialogInfo", "onResourceReady");
              return false;
            }
          }).into(noticeImage);
    }

    titleView.setText(notice.getTitle());
    contentView.setText(notice.getContent());
    callToActionView.setText(notice.getCalledActionText());

    cancelButton.setOnClickListener(this::onCancelClick);
    okButton.setOnClickListener(this::onOkClick);
    noticeImage.setOnClickListener(this::onImageClick);
    callToActionView.setOnClickListener(this::onCallToActionClick);

    // The checkbox row and its listener exist only when the notice asks for them; otherwise the
    // row is hidden and doNotShowAgain can never turn true.
    if (notice.isDoNotShowAgainFlag()) {
      doNotShowAgainLayout.setVisibility(View.VISIBLE);
      doNotShowAgainCheckBox.setOnCheckedChangeListener(this::onDoNotShowAgainChecked);
    } else {
      doNotShowAgainLayout.setVisibility(View.GONE);
    }
  }

  private void onDoNotShowAgainChecked(CompoundButton buttonView, boolean isChecked) {
    // Only the flag changes here; nothing is saved until ok is pressed, so cancel or a tap outside
    // leaves the preference as it was.
    doNotShowAgain = isChecked;
  }

  private void onCallToActionClick(View view) {
    if (!TextUtils.isEmpty(notice.getLinkUrl())) {
      openLink(notice.getLinkUrl());
    }
  }

  private void onCancelClick(View view) {
    dismiss();
  }

  /**
   * Dismiss runs first, then the optional save, then the host activity is finished.
   */
  private void onOkClick(View view) {
    dismiss();
    if (doNotShowAgain) {
      // The notice version is stored rather than a boolean. For example, ticking the box on a
      // notice with version 3 saves 3 under this key.
      preferenceManager.saveIntValue("POPUP_NOTICE_DO_NOT_SHOW_AGAIN_VERSION", notice.getVersion());
    }
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  private void onImageClick(View view) {
    if (!TextUtils.isEmpty(notice.getLinkUrl())) {
        openLink(notice.getLinkUrl());
    }
  }

  /**
   * Used by both the image and the call-to-action taps; each checks for an empty link URL before
   * calling here.
   */
  private void openLink(String url) {

    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
    startActivity(browserIntent);
    dismiss();
  }
}
