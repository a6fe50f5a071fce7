package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.R;

/**
 * The video and subtitle surfaces under the player controls; VideoPlayerFragment draws on them.
 */
public class VideoSurfaceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_surface, container, false);
    }
}
