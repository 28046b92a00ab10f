/*
 * Streams one video in a VideoView with playback controls. The id from the "vid" extra is put
 * between VIDEO_URL and ".mp4" to form the address, and playback starts as soon as the activity is
 * created.
 */
package com.alravik.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose id arrives as the String extra "vid" (see ShoufActivity), streamed from the
 * content server.
 */
public class VideoActivity extends Activity {

	private static final String VIDEO_URL = "https://content.example/videos/";

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		String vid = getIntent().getStringExtra("vid");

		videoView = (VideoView) findViewById(R.id.vv_video);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// With vid "42", the address ends in "/videos/42.mp4".
		videoView.setVideoURI(Uri.parse(VIDEO_URL + vid + ".mp4"));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the stream and releases the player before the activity goes away.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
