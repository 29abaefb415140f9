/*
 * Shows a full-screen pager of WhatsApp media files, starting from the file passed in. Loading and
 * the data behind the pager belong to LoadPresenterImpl; this fragment starts LoadFilesTask runs
 * of three kinds: INIT on every resume, FRONT when the first page is selected, and REAR when the
 * last page is selected. Each run is given the file current at that moment. The presenter calls
 * back to move the pager, share, confirm deletes and show toasts. The window is full screen from
 * onAttach until onDetach.
 */
package com.galveno.notisave.presentation.whats_app.load;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import util.AppExporter;
import cb.AppUtils;
import util.Analytics;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseFragment;
import com.galveno.notisave.presentation.custom_view.CustomViewPager;

import java.util.ArrayList;

import n8.FileManager;
import data.WhatsAppFileSource;

import w8.WhatsAppMedia;

import transformer.PageTransformer;

public class AutoSaveLoadFragment extends BaseFragment implements LoadPresenter.LoadView {
    /**
     * Also used as the offscreen page limit, so two pages on each side of the current one stay
     * built.
     */
    public static final int LOAD_MORE_LIMIT = 2;

    /**
     * These identify which trigger started a load: INIT from onResume, FRONT from reaching page 0,
     * REAR from reaching the last page.
     */
    public static int LOAD_TYPE_INIT = 0;
    public static int LOAD_TYPE_FRONT = 1;
    public static int LOAD_TYPE_REAR = 2;

    private ThumbnailPagerAdapter thumbnailAdapter;
    private LoadPresenter presenter;
    /**
     * Starts as the file from the arguments, then becomes the file of each selected page, and is
     * handed to the next load.
     */
    private WhatsAppMedia currentFile;
    /**
     * Stored with putSerializable but read back with getString, which works because the value is a
     * String.
     */
    private String baseDirectory;

    private CustomViewPager viewPager;
    private AlertDialog dialog;

    /**
     * Holds only the most recently started task, which onPause cancels if it is still running.
     */
    private AsyncTask loadTask;


    /**
     * Does nothing when no dialog has been built yet or it is already hidden.
     */
    private void dismissDialog(){
        if( dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    /**
     * An IndexOutOfBoundsException from the presenter is printed and dropped; either way the
     * dialog closes and the screen ends.
     */
    private void deleteFile(WhatsAppMedia whatsAppData){
        try {
            presenter.deleteImageFile(whatsAppData);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            dismissDialog();
            onCustomBackPressed();
        }
    }
    /**
     * Each call starts a new task and replaces loadTask, so earlier tasks can no longer be
     * cancelled from here.
     */
    private void loadFiles(int loadType) {
        loadTask = new LoadFilesTask(presenter, loadType, currentFile).execute();
    }


    public static AutoSaveLoadFragment newInstance(WhatsAppMedia file, String baseDir) {
        AutoSaveLoadFragment fragment = new AutoSaveLoadFragment();
        Bundle args = new Bundle();
        args.putSerializable("whatsAppData", file);
        args.putSerializable("baseDirectory", baseDir);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is set in onAttach and cleared in onDetach, so it lasts exactly as long as the
        // fragment is attached.
        getActivity().getWindow().addFlags( android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments this block is skipped, so a presenter is still created with a null
        // baseDirectory and a null currentFile.
        if (getArguments() != null) {
            currentFile = (WhatsAppMedia) getArguments().getSerializable("whatsAppData");
            baseDirectory = getArguments().getString("baseDirectory");
            // A missing file ends the screen at once, and no presenter is created in that case, so
            // the view is left empty and nothing is loaded.
            if (currentFile == null) {
                onFinish();
                return;
            }
        }
        presenter = new LoadPresenterImpl(WhatsAppFileSource.getInstance(getContext()), FileManager.getInstance(getContext()), baseDirectory);

        Analytics.INSTANCE.screenLog(getActivity(), getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_status_load_video, container, false);
    }


    @Override
    public void onCustomBackPressed() {
        // Back closes the viewer.
        onFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach(), while getActivity() still returns the host.
        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // cancel(true) interrupts the background work, and AsyncTask then calls onCancelled
            // instead of onPostExecute, so the presenter never receives that result.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads again on every resume, for example after returning from a share.
        if (presenter != null) loadFiles(LOAD_TYPE_INIT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter == null) return;
        presenter.setView(this);

        viewPager = (CustomViewPager) view.findViewById(R.id.thumbnail_pager_view);

        // 어댑터 설정
        thumbnailAdapter = new ThumbnailPagerAdapter(getChildFragmentManager(), presenter);
        viewPager.setAdapter(thumbnailAdapter);
        // This keeps two neighbouring pages built on each side of the current one.
        viewPager.setOffscreenPageLimit(LOAD_MORE_LIMIT);
        // Pages are drawn in reverse order while the transformer animates them.
        viewPager.setPageTransformer(true, new PageTransformer());

        // 페이저 리스너
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                WhatsAppMedia file = thumbnailAdapter.getCurrentItem(position);
                if (file != null) {
                    currentFile = file;
                    // Loading more is skipped while a task is running, and is triggered only at
                    // the ends. With 5 pages, selecting index 4 starts REAR, index 0 starts FRONT,
                    // and index 2 starts nothing.
                    if (!presenter.isRunningTask()) {
                        if (position == 0) {
                            loadFiles(LOAD_TYPE_FRONT);
                        } else if (position == thumbnailAdapter.getCount() - 1) {
                            loadFiles(LOAD_TYPE_REAR);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // presenter is non-null here, because onViewCreated returns before adding this
                // listener when it is null.
                presenter.onPageScrollStateChanged(state);
            }
        });
        // The first load runs in onResume, which follows.
    }

    @Override
    public void setCurrentItem(final int position) {
        // Posted to the pager 100 ms later, so the page change happens after the current call has
        // returned, not inside it.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position);
            }
        }, 100);
    }

    /**
     * 공유하기. 공유할 파일 데이터가 들어온다.
     */
    @Override
    public void share(WhatsAppMedia file) {
        try {
            setIgnore(true);
            if (getActivity() != null) {
                // Any failure while building the Uri or sharing is printed and otherwise ignored.
                Uri fileUri = AppUtils.getUri(getContext(), file.getFilePath());
                AppExporter.share(getActivity(), fileUri, file.getFileType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDeleteDialog(final WhatsAppMedia data) {

        // Nothing is shown while the host activity is finishing.
        if (!getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.dialog_delete_file_title));
            builder.setPositiveButton(getString(R.string.dialog_delete_all_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteFile(data);
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog();
                }
            });
            // The back key closes only the dialog and consumes the event; together with
            // setCanceledOnTouchOutside(false), the dialog closes only through its buttons or
            // back.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissDialog();
                        return true;
                    }
                    return false;
                }
            });
            // The dialog is kept in a field so that dismissDialog can close it from the button and
            // key handlers.
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }


    }

    @Override
    public void showToast(int resourceId) {
        Toast toast = Toast.makeText(getContext(), resourceId, Toast.LENGTH_SHORT);
        // The toast is placed at the top, 200 pixels down.
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.show();
    }

    /* ---------------------------------------------------------
    내부 클래스
    태스크.
    찾아진 데이터만 다시 프래그먼트에게. 데이터가 변경되었다.
    --------------------------------------------------------- */
    private static class LoadFilesTask extends AsyncTask<Void, Void, ArrayList<WhatsAppMedia>> {
        private WhatsAppMedia file;
        private final LoadPresenter presenter;
        private final int loadType;

        LoadFilesTask(LoadPresenter presenter, int loadType, WhatsAppMedia file) {
            this.presenter = presenter;
            this.loadType = loadType;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before the background work starts, so onPageSelected
            // sees the running flag at once.
            presenter.setIsRunningTask(true);
        }

        @Override
        protected ArrayList<WhatsAppMedia> doInBackground(Void... params) {
            // This runs on a background thread with the file captured when the task was created.
            return presenter.doInBackgroundLoadTask(loadType, file);
        }

        @Override
        protected void onPostExecute(ArrayList<WhatsAppMedia> data) {
            super.onPostExecute(data);
            // loadType goes back with the result so the presenter can tell which trigger the data
            // answers.
            presenter.onPostExecute(data, loadType);
        }

    }

}
