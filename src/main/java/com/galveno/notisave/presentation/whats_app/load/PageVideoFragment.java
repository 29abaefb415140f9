/*
 * Plays one media file in a `VideoView` on a pager page, and runs it only while that page is the
 * one shown to the user. `setUserVisibleHint` records visibility and starts or stops playback.
 * `onResume` repeats the same choice, because the hint can arrive before the view exists, when
 * `start` and `stop` do nothing. Holding a finger on the page pauses the video, and lifting it
 * resumes. `stop` reloads the URI so the next `start` plays from the beginning.
 */
package com.galveno.notisave.presentation.whats_app.load;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.galveno.notisave.R;

import w8.WhatsAppMedia;

public class PageVideoFragment extends PageBaseFragment {

  private VideoView videoView;
  /**
   * False until a hint arrives, so a page resumed without one stays stopped.
   */
  private boolean userVisible;

  public static PageVideoFragment newInstance(WhatsAppMedia video) {
    PageVideoFragment fragment = new PageVideoFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_PARAM1, video);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.view_pager_video_layout, container, false);
  }

  @Override public void onResume() {
    super.onResume();
    if (userVisible) {
      start();
    } else {
      stop();
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Returning true consumes every touch on the page. `ACTION_DOWN` pauses and `ACTION_UP` or
    // `ACTION_CANCEL` resumes, so playback holds only while pressed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          videoView.pause();
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          videoView.start();
        }

        return true;
      }
    });

    videoView = (VideoView) view.findViewById(R.id.videoView);
    Uri videoUri = Uri.parse(file.getFilePath());
    videoView.setVideoURI(videoUri);
  }

  /**
   * Keeps the position, unlike `stop`. It does nothing before the view exists or when nothing is
   * playing.
   */
  public void pause() {
    if (videoView != null && videoView.isPlaying()) {
      videoView.pause();
    }
  }

  /**
   * This can run before `onViewCreated`; `videoView` is then null, nothing happens, and `onResume`
   * applies the stored flag later.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    userVisible = isVisibleToUser;

    if (userVisible) {
      start();
    } else {
      stop();
    }
  }

  public void start() {
    // The `isPlaying` check leaves a running video alone instead of calling `start` on it again.
    if (videoView != null && !videoView.isPlaying()) videoView.start();
  }

  /**
   * stopPlayback ends playback rather than holding the position, as pause does. The video is set
   * again, since a stopped view plays nothing until it is, so start plays it from the beginning.
   */
  public void stop() {
    // A paused video is not reset, because this only acts while playing. After a touch pause, a
    // later `start` therefore resumes where it stopped.
    if (videoView != null && videoView.isPlaying()) {
      videoView.stopPlayback();
      videoView.setVideoURI(Uri.parse(file.getFilePath()));
    }
  }
}
