/*
 * A start-up notice dialog built from a NoticeInfo passed in the arguments. If the notice has an
 * image URL, Glide loads it into the image view; tapping the image opens the notice's link in a
 * browser. The cancel button saves a do-not-show-again preference before dismissing, while the ok
 * button only dismisses.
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
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import logging.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galveno.notisave.R;

import java.io.Serializable;

import pref.PrefManager;

import model.NoticeInfo;

public class NoticeDialogFragment extends DialogFragment implements Serializable{

  public static final String TAG = NoticeDialogFragment.class.getSimpleName();
  public static final String POPUP_NOTICE_ARG = "POPUP_NOTICE_ARG";

  private ImageView noticeImage;
  private Button cancelButton;
  private Button okButton;
  private Context context;

  private NoticeInfo notice;

  private PrefManager preferenceManager;
  private RequestManager glideRequestManager;

  public static NoticeDialogFragment newInstance(NoticeInfo noticeInfo) {
    NoticeDialogFragment fragment = new NoticeDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable(POPUP_NOTICE_ARG, noticeInfo);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // If the argument holds no notice, dismiss is called. setupViews later reads the notice
      // directly.
      notice = (NoticeInfo) getArguments().getSerializable(POPUP_NOTICE_ARG);
      if (notice == null) dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    if (context == null) context = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_notice, null);

    noticeImage = view.findViewById(R.id.notice_image);
    cancelButton = view.findViewById(R.id.cancel_btn);
    okButton = view.findViewById(R.id.ok_btn);
    preferenceManager = PrefManager.getInstance(context);

    glideRequestManager = Glide.with(context);

    setupViews();

    builder.setView(view);
    final Dialog dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  private void setupViews(){
    // An empty or null image URL skips the Glide load, so the image view keeps whatever the layout
    // gives it.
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
              // Returning false lets Glide handle the failure itself after the log line; the
              // listener only logs.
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
              // Returning false lets Glide still set the drawable on noticeImage.
              return false;
            }
          }).into(noticeImage);
    }

    // The handlers are crossed with the button names: the cancel button stores the
    // do-not-show-again flag, and the ok button only closes the dialog.
    cancelButton.setOnClickListener(this::onDoNotShowAgainClick);
    okButton.setOnClickListener(this::onCancelClick);
    noticeImage.setOnClickListener(this::onImageClick);
  }

  private void onDoNotShowAgainClick(View view) {
    // A plain boolean under a fixed key; this dialog never reads it back.
    preferenceManager.saveBoolean("START_POPUP_DO_NOT_SHOW_AGAIN", true);
    dismiss();
  }

  private void onCancelClick(View view) {
    dismiss();
  }

  private void onImageClick(View view) {
    // With no link URL, tapping the image does nothing.
    if (!TextUtils.isEmpty(notice.getLinkUrl())) {
      openLink(notice.getLinkUrl());
    }
  }

  private void openLink(String url) {

    // The link opens through a generic VIEW intent and the dialog closes straight after
    // startActivity.
    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
    startActivity(browserIntent);
    dismiss();
  }
}
