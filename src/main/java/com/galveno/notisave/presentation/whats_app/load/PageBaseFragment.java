/*
 * Base class for viewer pages that each show one media file. onCreate reads the file from the
 * arguments. onViewCreated sets up the toolbar with the file name and date, a save-or-delete icon
 * and a share button, and sends all of them to a presenter supplied through setPresenter.
 * Save-or-delete first checks storage permissions: if they are missing it requests them with code
 * 90, and when they are granted the click is repeated through onPermissionsGranted. Every use of
 * the presenter checks for null, so actions before setPresenter do nothing.
 */
package com.galveno.notisave.presentation.whats_app.load;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import util.Constants;
import common.DateFormatUtils;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseActivity;

import permission.PermissionRequest;
import permission.PermissionUtil;

import w8.WhatsAppMedia;

public abstract class PageBaseFragment extends Fragment implements PermissionUtil.PermissionCallbacks {
    /**
     * This is the argument key onCreate reads the page's file from.
     */
    public static final String ARG_PARAM1 = "param1";

    protected Toolbar toolbar;
    /** The top bar (the toolbar), shown and hidden with bottomLayout. */
    protected View topLayout;
    protected LinearLayout bottomLayout;
    protected LoadPresenter presenter;
    /**
     * Null when the fragment has no arguments, yet onViewCreated dereferences it, so any subclass
     * that builds a view needs a file.
     */
    protected WhatsAppMedia file;

    private ImageView saveOrDeleteImage;

    /**
     * The toolbar's navigation icon sends a back request to the presenter.
     */
    private void onNavigationClicked(View v) {
        if (presenter != null) { presenter.onCustomBackPressed(); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            file = (WhatsAppMedia) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    /**
     * On denial nothing happens, so the tap has no effect.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // On a grant the click runs again, so the action goes through without a second tap.
        onSaveOrDeleteBtnClicked();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to PermissionUtil with this page as the callbacks target.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The value 90 matches the request code used below.
     */
    @PermissionRequest(value = 90)
    public void onSaveOrDeleteBtnClicked() {
        String[] permissions = Constants.PermissionConfig.storagePermissions();
        if (PermissionUtil.hasPermissions(getContext(), permissions)) {
            if(presenter != null) {
                presenter.onSaveOrDeleteBtnClicked(file);
            }
        } else {
            PermissionUtil.requestPermissions(this, 90, permissions);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.fr_toolbar);
        // topLayout is the same view as the toolbar.
        topLayout = toolbar;
        ((BaseActivity)getActivity()).setSupportActionBar(toolbar);
        // The host must be a BaseActivity, or this cast throws.
        toolbar.setNavigationOnClickListener( this::onNavigationClicked);

        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(file.getFileName());
        ((TextView)toolbar.findViewById(R.id.sub_title)).setText(DateFormatUtils.getSubTitleDate(file.getLastModifyDate()));

        bottomLayout = (LinearLayout)view.findViewById(R.id.bottom_layout);

        saveOrDeleteImage = view.findViewById(R.id.save_or_delete_image_view);
        // A saved file shows the delete icon and an unsaved one the save icon; the icon is set
        // only here, once per view creation.
        saveOrDeleteImage.setImageResource(file.isSaved() ? R.drawable.ic_delete_thin : R.drawable.ic_save_thin_on);
        view.findViewById(R.id.save_or_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveOrDeleteBtnClicked();
            }
        });

        view.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) { presenter.onShareBtnClicked(file); }
            }
        });

    }

    public void setPresenter(LoadPresenter presenter) {
        this.presenter = presenter;
    }
}
