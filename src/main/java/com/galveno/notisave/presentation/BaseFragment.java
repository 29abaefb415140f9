package com.galveno.notisave.presentation;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/** Base of the screens' fragments; talks to its BaseActivity. */
public class BaseFragment extends Fragment {

    /** Back pressed while this fragment is shown; by default it closes the screen. */
    public void onCustomBackPressed() {
        onFinish();
    }

    public void onFinish() {
        if (getActivity() != null) getActivity().finish();
    }

    /** Marks the coming leave of the app as ours, so it does not bring up the lock. */
    public void setIgnore(boolean ignore) {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).isIgnore = ignore;
    }

    /** Shows or hides the host's progress bar, if it has one. */
    public void showOrHideProgressBar(int visibility) {
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).progressBar != null) {
            ((BaseActivity) getActivity()).progressBar.setVisibility(visibility);
        }
    }

    public void refreshNotiBar() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).refreshNotiBar();
    }

    public Activity getBaseActivity() {
        return getActivity();
    }
}
