/*
 * Shows a single image file full screen. newInstance stores a Serializable FullScreenArgs in the
 * arguments, and onCreate reads it back to build a FullScreenPresenterImpl together with an
 * ImageUseCase. The presenter is attached in onResume and dropped in onPause, so it reaches this
 * view through FullScreenView (setImage, finish, isActive) only while the fragment is resumed.
 * Both finish and the back action close the screen through onFinish.
 */
package com.galveno.notisave.presentation.full_screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galveno.notisave.R;
import com.galveno.notisave.data.source.repository.NotiCatchRepo;
import com.galveno.notisave.presentation.BaseFragment;

import util.AppExecutors;

import java.io.File;

import n8.FileManager;

import p8.ImageUseCase;

import r9.FullScreenPresenter;
import r9.FullScreenPresenterImpl;
import r9.FullScreenView;

import fullscreen.FullScreenArgs;

public class FullScreenFragment extends BaseFragment implements FullScreenView {
    public static final String ARG_FULL_SCREEN = "ARG_FULL_SCREEN";

    private FullScreenPresenter presenter;
    private RequestManager glideRequests;
    private ImageView imageView;
    private FullScreenArgs imageItem;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FullScreenFragment.
     */
    public static FullScreenFragment newInstance(FullScreenArgs item) {
        FullScreenFragment fragment = new FullScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FULL_SCREEN, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void finish() {
        onFinish();
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is currently attached to an activity.
        return isAdded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, imageItem stays null and is passed to the presenter as null.
        if (getArguments() != null) {
            imageItem = (FullScreenArgs) getArguments().getSerializable(ARG_FULL_SCREEN);
        }
        glideRequests = Glide.with(getContext());
        ImageUseCase imageUseCase = new ImageUseCase(getContext(), FileManager.getInstance(getContext()), new NotiCatchRepo(getContext()), new AppExecutors());
        presenter = new FullScreenPresenterImpl(imageItem, imageUseCase);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen, container, false);
        imageView = view.findViewById(R.id.image_view);
        return view;
    }

    @Override
    public void onCustomBackPressed() {
        onFinish();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.dropView();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.initView(this);
    }

    @Override
    public void setImage(String fileName) {
        // Both the disk cache and the memory cache are skipped, so a file rewritten under the same
        // path is read fresh each time. dontAnimate shows the image without a transition.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .skipMemoryCache(true);
        glideRequests.load(new File(fileName))
                .apply(requestOptions)
                .into(imageView);
    }
}
