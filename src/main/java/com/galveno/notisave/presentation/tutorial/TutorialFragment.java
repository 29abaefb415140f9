/*
 * Runs the tutorial as a pager of pages and leaves every decision to TutorialPresenterImpl. The
 * fragment forwards page selections and prev/next clicks, each with the current index. The
 * presenter calls back through setCurrentItem, setIndicator, initIndicator, setPrevButtonVisible,
 * finish and showNotiAllowDialog. Tutorial data is loaded off the main thread by
 * LoadTutorialsTask, which asks the presenter for the items and hands the result back to it. The
 * host activity must implement TutorialListener, or onAttach throws.
 */
package com.galveno.notisave.presentation.tutorial;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import data.Analytics;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseFragment;
import com.galveno.notisave.presentation.custom_view.CustomViewPager;

import java.util.ArrayList;

import tutorialdata.TutorialDataSource;
import tutorialdata.TutorialItem;

public class TutorialFragment extends BaseFragment implements TutorialPresenter.TutorialView {

    public static final String TAG = "TutorialFragment";

    private LinearLayout indicatorLayout;
    private ImageView prevButton;
    private LinearLayout nextButton;
    private CustomViewPager viewPager;
    private TutorialPagerAdapter pagerAdapter;

    private TutorialPresenter presenter;
    /**
     * Holds the host activity, set in onAttach and cleared in onDetach; the calls that use it
     * check for null, so they do nothing after detach.
     */
    private TutorialListener listener;

    public TutorialFragment() {
    }

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public void finish() {
        if( listener != null ) {
            listener.onFinish();
        }
    }

    /**
     * Appends size dots without clearing the row, so the row must be empty beforehand or the dots
     * double. Each dot is an indicator-dimension square with the same right margin. For example,
     * size 3 gives three dots with index 0 selected.
     */
    @Override
    public void initIndicator(int size) {
        for( int i = 0 ; i < size ; i ++ ) {
            // Height and width are overwritten just below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int size_ = (int) getResources().getDimension(R.dimen.indicator);
            params.height = size_;
            params.width = size_;
            params.rightMargin = size_;
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(i == 0 ? R.drawable.indicator_selected : R.drawable.indicator_unselected );
            imageView.setLayoutParams(params);
            indicatorLayout.addView(imageView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TutorialListener) {
            listener = (TutorialListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before the view does; it receives the view only in onViewCreated.
        presenter = new TutorialPresenterImpl(Analytics.getInstance(getActivity()), new TutorialDataSource(getActivity()));
        // The fully qualified name is needed because the imported data.Analytics shares the simple
        // name.
        util.Analytics.INSTANCE.screenLog(getActivity(), getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onCustomBackPressed() {
        finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prevButton = (ImageView)view.findViewById(R.id.prev_button);
        nextButton = (LinearLayout)view.findViewById(R.id.next_button);
        indicatorLayout = (LinearLayout)view.findViewById(R.id.indicator);
        viewPager = (CustomViewPager)view.findViewById(R.id.pager);
        // The view is attached before the pager listener, adapter and load task are set up, so any
        // presenter callback they trigger finds a view.
        presenter.setView(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, from a swipe or from setCurrentItem, is reported to the
                // presenter.
                presenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter reads its pages from the presenter, so it shows items only after the load
        // task has delivered them.
        pagerAdapter = new TutorialPagerAdapter(getFragmentManager(), presenter);
        viewPager.setAdapter(pagerAdapter);
        // 데이터 초기화
        new LoadTutorialsTask(presenter).execute();

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current index is passed on; the presenter picks the target page.
                presenter.onPevButtonClicked(viewPager.getCurrentItem());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNextButtonClicked(viewPager.getCurrentItem());
            }
        });


    }

    @Override
    public void setCurrentItem(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Marks only the dot at selectIndex. With 4 dots and selectIndex 2, the third dot is selected;
     * an index outside 0..count-1 leaves every dot unselected.
     */
    @Override
    public void setIndicator(int selectIndex) {
        int count = indicatorLayout.getChildCount();
        for( int i = 0 ; i < count ; i ++ ) {
            ImageView imageView = (ImageView)indicatorLayout.getChildAt(i);
            imageView.setImageResource(i == selectIndex ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
    }

    @Override
    public void setPrevButtonVisible(int visible) {
        prevButton.setVisibility(visible);
    }

    @Override
    public void showNotiAllowDialog() {
        if( listener != null ) {
            listener.showNotiAllowDialog();
        }
    }


    /* ---------------------------------------------------------
    내부 클래스
    태스크. 튜토리얼 데이터를 불러와 UI 에 뿌려준다.
    --------------------------------------------------------- */
    private static class LoadTutorialsTask extends AsyncTask<Void,Void, ArrayList<TutorialItem>> {
        /**
         * The class is static and holds only the presenter, so the task keeps no implicit
         * reference to the fragment.
         */
        private final TutorialPresenter presenter;

        LoadTutorialsTask(TutorialPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<TutorialItem> doInBackground(Void... params) {
            // This runs on a background thread, so loadTutorials must not touch views.
            return presenter.loadTutorials();
        }

        @Override
        protected void onPostExecute(ArrayList<TutorialItem> data) {
            super.onPostExecute(data);
            // This runs back on the main thread, where the presenter receives the loaded list.
            presenter.onPostExecute(data);
        }
    }

    /* ---------------------------------------------------------
    콜백 인터페이스
    --------------------------------------------------------- */
    public interface TutorialListener {
        void showNotiAllowDialog();
        void onFinish();
    }

}
