/*
 * Shows an editable list of groups for one tab in a RecyclerView and passes every user action to
 * an EditTabPresenter that talks back through the EditTabView methods. onCreate builds the
 * presenter and hands it the parent presenter from initParentPresenter, so that call has to come
 * before onCreate. onViewCreated wires the adapter and starts LoadItemsTask, which runs the
 * presenter's load off the main thread and returns the result on it. A delete shows a snackbar:
 * Undo goes to onClickSnackBarUndo, and any other dismissal goes to onDismissedSnackBar.
 */
package com.galveno.notisave.presentation.etc.edit_tab.page;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cb.AppUtils;
import util.Analytics;

import com.google.android.material.snackbar.Snackbar;
import com.galveno.notisave.R;

import ga.SpaceItemDecoration;

import h9.EditTabParentPresenter;

import j9.AddPopupDialog;

import java.util.ArrayList;

import l9.EditTabItem;

import n8.AppIconLoader;
import n8.DataManager;
import n8.FileManager;
import pref.PrefManager;

public class EditGroupPageFragment extends Fragment implements EditTabPresenter.EditTabView {
    public static final String TAG = "EditTabFragment";
    public static final String ARG_TAB_POS = "tab_pos";
    /**
     * Only onCreate reads this, so a value set after onCreate never reaches the presenter.
     */
    private EditTabParentPresenter parentPresenter;
    private EditTabPresenter presenter;
    private AsyncTask loadTask;

    /**
     * Being static, the task holds no reference to the fragment, only to the presenter it was
     * given.
     */
    private static class LoadItemsTask extends AsyncTask<Void, Void, ArrayList<EditTabItem>> {

        private EditTabPresenter presenter;

        LoadItemsTask(EditTabPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected ArrayList<EditTabItem> doInBackground(Void... voids) {
            // Runs on a worker thread, so loadEditTabInfos must not touch views; the pre and post
            // callbacks run on the main thread.
            return presenter.loadEditTabInfos();
        }


        @Override
        protected void onPostExecute(ArrayList<EditTabItem> editTabItems) {
            presenter.onPostExecute(editTabItems);
        }

        @Override
        protected void onPreExecute() {
            presenter.onPreExecute();
        }
    }


    /**
     * Passes the original position along so the presenter can put the item back where it was.
     */
    private void undoDelete(EditTabItem deleted, int pos, View v) {
        presenter.onClickSnackBarUndo(deleted, pos);


    }

    public EditGroupPageFragment() {

    }

    public static EditGroupPageFragment newInstance(int position) {
        EditGroupPageFragment fragment = new EditGroupPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TAB_POS, position);
        fragment.setArguments(args);
        return fragment;
    }

    public void initParentPresenter(EditTabParentPresenter presenter) {
        this.parentPresenter = presenter;
    }

    public void loadItems() {
        // Each call starts a new task and keeps only that one in the field, so onPause and
        // onResume only see the latest load.
        loadTask = new LoadItemsTask(presenter).execute();
    }


    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    public void finish() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so onCreate runs once and the
        // presenter and loadTask survive, while the view and adapter are rebuilt.
        setRetainInstance(true);
        presenter = new EditTabPresenterImpl(this, new EditTabModel(getActivity()),
                DataManager.getInstance(getActivity()), AppIconLoader.getInstance(getActivity(), FileManager.getInstance(getActivity())));
        presenter.setParentPresenter(parentPresenter);
        Analytics.INSTANCE.screenLog(getActivity(), this.getClass().getSimpleName());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_tab, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only a running task is cancelled. A cancelled task skips onPostExecute, so the
            // presenter gets no result from it until onResume loads again.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled starts again.
        if (loadTask != null && loadTask.isCancelled()) loadItems();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The adapter gets the presenter, so taps in the list go straight to it and not through
        // this fragment.
        final EditTabAdapter adapter = new EditTabAdapter(getActivity(), presenter, getFragmentManager());
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The 10 dp gap is turned into pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(10)));

        // set the sync flag once
        if (!PrefManager.getInstance(getContext()).isEnabled("IS_FB_SYNCED", false)) {
            PrefManager.getInstance(getContext()).saveBoolean("IS_FB_SYNCED", true);
        }

        // A load starts every time the view is rebuilt, for example after a rotation of the
        // retained fragment.
        loadItems();


    }

    @Override
    public void showOrHideProgressBar(int flag) {

    }

    @Override
    public void showAddPopup() {
        try {
            Activity activity = getActivity();
            // getActivity is null once the fragment is detached, and then no dialog is shown.
            if (activity != null) {
                AddPopupDialog dialog = AddPopupDialog.newInstance();
                dialog.setPresenter(presenter);
                dialog.show(getActivity().getFragmentManager(), AddPopupDialog.TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showSnackBar(final EditTabItem deletedGroup, final int pos) {
        try {
            if (getView() == null) {
                // With no view there is no snackbar, so neither undo nor onDismissedSnackBar
                // happens for this deletion.
                return;
            }
            Snackbar snackbar = Snackbar.make(getView(), getString(R.string.edit_tab_delete_toast, deletedGroup.getCategoryInfo().getCategoryName()), Snackbar.LENGTH_SHORT);
            snackbar.setTextColor(Color.WHITE);
            snackbar.setAction(getString(R.string.snack_bar_undo), v -> {
                undoDelete(deletedGroup, pos, v);
            });

            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // DISMISS_EVENT_ACTION means Undo was tapped and already handled. A timeout,
                    // swipe or a newer snackbar replacing this one commits the delete. For
                    // example, deleting two groups quickly commits the first.
                    if (event != DISMISS_EVENT_ACTION) {
                        presenter.onDismissedSnackBar(deletedGroup);
                    }
                }

                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);

                }
            });
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
