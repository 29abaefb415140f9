package com.galveno.notisave.presentation.lv0.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galveno.notisave.R;

import util.Navigator;

/** Offers to sort the apps into groups; "Edit groups" opens the group editor. */
public class EditTabDialogFragment extends DialogFragment {
    public static final String TAG = "EditTabDialogFragment";
    private MainPresenter presenter;

    public static EditTabDialogFragment newInstance() {
        return new EditTabDialogFragment();
    }

    public void setPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.main_edit_tab_title)
                .setMessage(R.string.main_edit_tab_msg)
                .setPositiveButton(R.string.main_edit_tab_ok, (dialog, which) -> {
                    // The tabs are rebuilt when the list comes back to the front.
                    if (presenter != null) presenter.setForceUpdate(true);
                    Navigator.INSTANCE.goEditGroup(getActivity());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
