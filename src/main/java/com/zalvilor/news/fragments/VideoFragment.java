/*
 * Plays a news item's video full screen in a VideoView. onCreateView picks a video URL from the
 * news images and keeps it as the view's tag; onResume loads that path, starts playback and
 * switches to landscape; onPause clears the path and stops. Finishing playback in landscape
 * returns the activity to portrait.
 */
package com.zalvilor.news.fragments;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.view.LoadController;

import java.util.ArrayList;

/**
 * videoView is created in onCreateView and used by onResume and onPause, so those run only after
 * the view exists.
 */
public class VideoFragment extends Fragment {
    private VideoView videoView;

    /**
     * A null news item yields a NullDataFragment showing invalid_data, which is why the return
     * type is Fragment rather than VideoFragment.
     */
    public static Fragment newInstance(News news) {
        Fragment fragment;
        if (news == null) {
            fragment = NullDataFragment.newInstance(R.string.invalid_data, -1);
        } else {
            fragment = new VideoFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", news);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("video fragment is creating");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Logger.debug("video fragment is creating view");
        videoView = new VideoView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        videoView.setLayoutParams(params);

        // Arguments always hold a non-null news here, since newInstance builds a VideoFragment
        // only when news is not null.
        News news = getNews();
        ArrayList<Resource> imageList = news.getImages();
        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                Resource resource = news.getImages().get(i);
                if (FileUtils.isVideoFile(resource.getNrurl())) {
                    // The tag holds the path until onResume; with several video entries each one
                    // overwrites the previous, so the last video in the list is played.
                    videoView.setTag(resource.getNrurl());
                } else {
                    Logger.error(resource.getNrurl() + " is not video");
                }
            }
        }

        MediaController mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only a landscape request is reset; if the orientation was changed elsewhere it
                // is left alone.
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

        return videoView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is hidden only when the host implements LoadController; other hosts keep
        // theirs.
        if (getActivity() instanceof LoadController) {
            ((LoadController) getActivity()).hideToolbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("video fragment is resume");
        // With no video found the tag stays null, no path is set, and start() is still called.
        if (videoView.getTag() != null) {
            videoView.setVideoPath((String) videoView.getTag());
        }
        videoView.start();
        // Forces landscape on every resume; onCompletion is what switches back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("video fragment is paused");
        // The path is cleared before stopping, so each resume reloads the video via setVideoPath.
        videoView.setVideoPath("");
        videoView.stopPlayback();
    }

    public News getNews() {
        return (News) getArguments().getSerializable("data");
    }
}
