/*
 * Shows one media file as a zoomable image on a pager page, with the file taken from the base
 * class's `file` field. `onCreate` gets the image loader. `onViewCreated` binds the `PhotoView`,
 * adds a tap toggle for the top and bottom bars, and loads the file, passing its GIF flag so
 * animated files are handled. `setZoomable` forwards to the view, so it must be called only after
 * `onViewCreated` has run.
 */
package com.galveno.notisave.presentation.whats_app.load;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import util.Injection;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.galveno.notisave.R;

import n8.AppIconLoader;

import w8.WhatsAppMedia;

public class PageImageFragment extends PageBaseFragment implements ua.ZoomableView {

  private final Handler handler = new Handler();
  private AppIconLoader imageManager;
  private PhotoView photoView;
  /**
   * Kept as one shared instance so `hideControls` can remove exactly this callback. Any show that
   * is still waiting is cancelled, so the bars cannot reappear after they were hidden.
   */
  private final Runnable showControlsRunnable = new Runnable() {
    @Override public void run() {
      bottomLayout.setVisibility(View.VISIBLE);
      topLayout.setVisibility(View.VISIBLE);
    }
  };

  private void hideControls() {
    bottomLayout.setVisibility(View.GONE);
    topLayout.setVisibility(View.GONE);
    handler.removeCallbacks(showControlsRunnable);
  }

  private void showControlsDelayed() {
    // Showing is delayed by 300 ms while hiding is immediate. A show that is still pending when
    // the bars are hidden is dropped by `hideControls`.
    handler.postDelayed(showControlsRunnable, 300);
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   * @return A new instance of fragment
   */
  public static PageImageFragment newInstance(WhatsAppMedia image) {
    PageImageFragment fragment = new PageImageFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_PARAM1, image);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * `photoView` is null until `onViewCreated`, so a call made before that throws.
   */
  @Override public void setZoomable(boolean zoomable) {
    photoView.setZoomable(zoomable);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    imageManager = Injection.provideImageManager(getActivity());
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.view_pager_image_layout, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    photoView = (PhotoView) view.findViewById(R.id.pager_imageView);
    photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override public void onViewTap(View v, float x, float y) {
        // Only `topLayout` decides the toggle; `bottomLayout` is assumed to share its visibility,
        // since both are always set together.
        if (topLayout.getVisibility() == View.VISIBLE) {
          hideControls();
        } else {
          showControlsDelayed();
        }
      }
    });

    imageManager.loadFileImage(file.getFilePath(), photoView, file.isGif());
  }
}
