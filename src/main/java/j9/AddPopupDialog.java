/*
 * Builds a one-field dialog that asks for a new group's name and hands the typed text to an
 * EditTabPresenter when confirmed. The presenter is not in the fragment's arguments, so confirm
 * reaches one only if setPresenter was called on this same instance.
 */
package j9;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.etc.edit_tab.page.EditTabPresenter;

/** Asks for the name of a new group. */
public class AddPopupDialog extends DialogFragment {
    public static final String TAG = "AddPopupDialog";
    private EditTabPresenter presenter;

    public static AddPopupDialog newInstance() {
        return new AddPopupDialog();
    }

    public void setPresenter(EditTabPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText name = new EditText(getActivity());
        // With a fixed view id, the platform saves and restores the typed text along with the
        // dialog's view state.
        name.setId(android.R.id.edit);
        name.setHint(R.string.edit_tab_add_hint);
        name.setSingleLine();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edit_tab_add_title)
                .setView(name)
                .setPositiveButton(R.string.edit_tab_add_confirm, (d, w) -> {
                    // The name goes out exactly as typed: untrimmed, and even when empty.
                    if (presenter != null) presenter.onAddGroup(name.getText().toString());
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
