/*
 * Displays one page with a title, body text, an optional picture and an optional streamed sound.
 * newInstance packs these into the arguments, and onCreateView builds the views, picks text
 * gravity by whether a picture exists and applies text sizes saved in the "text_size" preferences,
 * which zoomIn and zoomOut update. A picture is fetched with Picasso into MyTargetClass, which
 * sizes the ImageView from the screen size and density bucket. Sound starts on a click: the first
 * click resolves the stored track URL through the SoundCloud resolve endpoint with Volley, after
 * which one MediaPlayer streams it, and this fragment, as its prepared and completion listener,
 * keeps the button icon in step. The player is paused in onPause and released when the page is
 * hidden or the fragment detaches.
 */
package com.alravik.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AgpyaFragment extends Fragment implements OnPreparedListener,
		OnClickListener, OnCompletionListener {

	/**
	 * Argument keys written by newInstance and read back by onCreateView, setUserVisibleHint and
	 * onClick.
	 */
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_SOUND = "EXTRA_SOUND";
	public static final String EXTRA_SOUND_URL = "EXTRA_SOUND_URL";
	public static final String EXTRA_PHOTO = "EXTRA_PHOTO";
	public static final String EXTRA_PHOTO_URL = "EXTRA_PHOTO_URL";

	private TextView titleTextView;
	private TextView contentTextView;
	private Button playPauseButton;
	private ImageView imageView;
	private MediaPlayer mMediaPlayer;

	/**
	 * Null until a resolve request succeeds; onClick uses it to choose between resolving and
	 * toggling playback.
	 */
	private String soundStreamUrl;
	private SharedPreferences sp;
	/**
	 * Editor kept from onCreateView so zoomIn and zoomOut can write sizes without opening the
	 * preferences again.
	 */
	private Editor ed;
	float imageWidth;
	float imageHeight;
	/**
	 * Set only by onClick; onPrepared, onCompletion and onPause use it, the last two as an
	 * ImageButton.
	 */
	private View soundButton;
	private int screenSize;
	/**
	 * Sizes in pixels; 0 means no saved size, in which case the layout's own size stays.
	 */
	private float titleTextSize;
	private float contentTextSize;

	MyTargetClass mTarget = new MyTargetClass();

	/**
	 * This class used to get the image in a bitmap and then get it scaled
	 * depending on the screen size
	 */
	public class MyTargetClass implements Target {

		@Override
		public void onBitmapFailed(Drawable arg0) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, LoadedFrom arg1) {
			// Each successful load goes straight to showImage, while a failed load leaves the view
			// without a bitmap.
			showImage(bitmap);
		}

		@Override
		public void onPrepareLoad(Drawable arg0) {

		}

		public void showImage(Bitmap bitmap) {

			ViewGroup.MarginLayoutParams marginParams;

			// Height over width keeps the aspect: a 400x300 bitmap gives 0.75, so the 560-pixel
			// xhdpi width gets a height of 420.
			float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
			String dpi = Utils.getDisplayMetrics(getActivity());

			// A normal screen of a dpi not listed below gets 280 dp. A size not listed keeps the
			// previous imageWidth and imageHeight, which are 0 before any image has been sized.
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (dpi.equals("ldpi")) {
					imageWidth = (float) 190;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = (float) 224.9;
					imageHeight = imageWidth * ratio;

				}
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (dpi.equals("ldpi")) {
					imageWidth = (float) 175.5;
					imageHeight = imageWidth * ratio;
				} else if (dpi.equals("mdpi")) {
					imageWidth = (float) 290;
					imageHeight = imageWidth * ratio;
				} else if (dpi.equals("hdpi")) {
					imageWidth = (float) 450;
					imageHeight = imageWidth * ratio;
				} else if (dpi.equals("xhdpi")) {
					imageWidth = (float) 560;
					imageHeight = imageWidth * ratio;
				} else if (dpi.equals("xxhdpi")) {
					imageWidth = (float) 840;
					imageHeight = imageWidth * ratio;
				} else {
					// Only this branch scales by the device density: at density 2.0 it gives 560
					// pixels.
					imageWidth = 280f * imageView.getResources().getDisplayMetrics().density;
					imageHeight = imageWidth * ratio;
				}
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {

				if (dpi.equals("hdpi")) {
					imageWidth = (float) 480;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = (float) 476;
					imageHeight = imageWidth * ratio;
				}

			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

				if (dpi.equals("xhdpi")) {
					imageWidth = (float) 960;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = (float) 624;
					imageHeight = imageWidth * ratio;
				}

			}
			// The cast needs the parent layout to hand out MarginLayoutParams; the sizes are
			// truncated to whole pixels, so 420.9 becomes 420.
			marginParams = (ViewGroup.MarginLayoutParams) imageView
					.getLayoutParams();
			marginParams.height = (int) imageHeight;
			marginParams.width = (int) imageWidth;
			imageView.setLayoutParams(marginParams);
			imageView.setImageBitmap(bitmap);

		}
	}

	/**
	 * Factory method to generate new instance of this Fragment
	 * 
	 * @param title
	 *            the title
	 * @param message
	 *            the body text
	 * @param hasSound
	 *            a flag indicating whether there is a sound
	 * @param soundUrl
	 *            the url of the soundCloud track
	 * @param hasPhoto
	 *            a flag indicating whether there is an image
	 * @param photoUrl
	 *            the uri of the image
	 * @return the created fragment
	 */
	public static final AgpyaFragment newInstance(String title, String message,
			boolean hasSound, String soundUrl, boolean hasPhoto, String photoUrl) {

		AgpyaFragment agpya = new AgpyaFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_MESSAGE, message);
		bundle.putString(EXTRA_TITLE, title);
		bundle.putBoolean(EXTRA_SOUND, hasSound);
		bundle.putString(EXTRA_SOUND_URL, soundUrl);
		bundle.putBoolean(EXTRA_PHOTO, hasPhoto);
		bundle.putString(EXTRA_PHOTO_URL, photoUrl);
		// Values travel in the arguments Bundle, which the framework keeps when it recreates the
		// fragment.
		agpya.setArguments(bundle);
		return agpya;
	}

	/**
	 * Gets the screen size, defines the Preferences objects and then sets the
	 * title, the body and the image if existed
	 *
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The mask keeps only the size bits, so the value can be compared with the
		// SCREENLAYOUT_SIZE_* constants in showImage.
		screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// One preferences file holds the sizes for every page, so a zoom on one page carries over
		// to pages created or shown later.
		sp = getActivity().getSharedPreferences("text_size",
				Context.MODE_PRIVATE);
		ed = sp.edit();

		View view = inflater.inflate(R.layout.agpye_fragment, container, false);

		// Play/pause button
		playPauseButton = (Button) view.findViewById(R.id.btn_play_pause);

		// Load the image if there is one, otherwise hide the Image View
		imageView = (ImageView) view.findViewById(R.id.iv_image);
		// getArguments must be set, as newInstance does; a photo flag with a null URL leaves the
		// image view untouched.
		if (getArguments().getBoolean(EXTRA_PHOTO)) {
			if (imageView != null) {
				if (getArguments().getString(EXTRA_PHOTO_URL) != null)
					getPhotoFromUrl(getArguments().getString(EXTRA_PHOTO_URL));
			}
		} else {
			if (imageView != null)
				imageView.setVisibility(View.GONE);
		}

		titleTextView = (TextView) view.findViewById(R.id.tv_title_header);
		contentTextView = (TextView) view.findViewById(R.id.tv_content_header);
		titleTextView.setText(getArguments().getString(EXTRA_TITLE));
		contentTextView.setText(getArguments().getString(EXTRA_MESSAGE));

		// Text is centred when a picture is shown and right-aligned otherwise; setUserVisibleHint
		// repeats this choice.
		if (getArguments().getBoolean(EXTRA_PHOTO)) {
			if (titleTextView != null && contentTextView != null) {
				titleTextView
						.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
				contentTextView
						.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
			}
		} else {

			if (titleTextView != null && contentTextView != null) {

				titleTextView.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.RIGHT);
				contentTextView.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.RIGHT);
			}
		}

		titleTextSize = sp.getFloat("title", 0);
		contentTextSize = sp.getFloat("content", 0);
		// A stored 0 and a missing key read the same, so a size of 0 is never applied.
		if (titleTextSize != 0)
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		if (contentTextSize != 0)
			contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					contentTextSize);
		return view;
	}

	public void zoomIn() {

		// getTextSize returns pixels, so each call grows both views by one pixel: a 42 px title
		// becomes 43 px and is saved at once with commit.
		float currentTitleTextSize = titleTextView.getTextSize();
		float currentContentTextSize = contentTextView.getTextSize();
		titleTextSize = currentTitleTextSize + 1;
		contentTextSize = currentContentTextSize + 1;
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);

		ed.putFloat("title", titleTextSize);
		ed.putFloat("content", contentTextSize);
		ed.commit();
	}

	/**
	 * Mirrors zoomIn, taking one pixel off each size per call; no lower limit is checked here.
	 */
	public void zoomOut() {

		float currentTitleTextSize = titleTextView.getTextSize();
		float currentContentTextSize = contentTextView.getTextSize();
		titleTextSize = currentTitleTextSize - 1;
		contentTextSize = currentContentTextSize - 1;
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);

		ed.putFloat("title", titleTextSize);
		ed.putFloat("content", contentTextSize);
		ed.commit();
	}

	/**
	 * When the fragment becomes visible the text, gravity and text sizes are
	 * refreshed; when it is hidden the media player is released
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Rereading the preferences here picks up sizes that another page changed with zoomIn or
		// zoomOut while this one was off screen.
		if (isVisibleToUser) {
			if (getArguments().getBoolean(EXTRA_PHOTO)) {
				if (titleTextView != null && contentTextView != null) {
					titleTextView
							.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL);
					contentTextView
							.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL);

				}
			} else {

				if (titleTextView != null && contentTextView != null) {

					titleTextView.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.RIGHT);
					contentTextView.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.RIGHT);
				}
			}
			if (sp != null) {
				titleTextSize = sp.getFloat("title", 0);
				contentTextSize = sp.getFloat("content", 0);
			}
			if (titleTextSize != 0)
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						titleTextSize);
			if (contentTextSize != 0)
				contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						contentTextSize);
			if (getArguments().getString(EXTRA_TITLE) != null) {
				if (titleTextView != null)
					titleTextView.setText(getArguments().getString(EXTRA_TITLE));
			}
			if (getArguments().getString(EXTRA_MESSAGE) != null) {
				if (contentTextView != null)
					contentTextView.setText(getArguments().getString(
							EXTRA_MESSAGE));
			}
		} else {
			// Hiding the page drops the player entirely, but soundStreamUrl stays resolved, so a
			// later click builds a fresh player without a new lookup. The button is made clickable
			// again in case a lookup had disabled it.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (soundButton != null) {
				soundButton.setClickable(true);
			}

		}
	}

	private void getPhotoFromUrl(String url) {
		// This path marks a missing picture, and then nothing is loaded.
		if (!url.equals("/images/medium/missing.png")) {
			imageView.setVisibility(View.VISIBLE);
			Picasso.with(getActivity()).load(url).into(mTarget);
		}
	}

	private void getSoundStreamUrl(String url, final View v) {
		String serviceIdUrl1 = "https://api.soundcloud.com/resolve.json?url=";
		String serviceIdUrl2 = "&client_id="
				+ getActivity().getResources().getString(R.string.client_id);
		// The track page URL is appended as given, between the resolve endpoint and the client id
		// parameter.
		String fullUrl = serviceIdUrl1 + url + serviceIdUrl2;

		RequestQueue queue = Volley.newRequestQueue(getActivity());
		JsonObjectRequest req = new JsonObjectRequest(Method.GET, fullUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// After storing stream_url, the same play/pause toggle as in onClick runs,
						// so the first click ends in playback.
						Log.e("Success", response.toString());
						try {
							soundStreamUrl = response.getString("stream_url");
						} catch (JSONException e) {
							e.printStackTrace();
							// No stream to play: the same end as a failed request.
							Toast.makeText(getActivity(),
									getActivity().getString(R.string.sound),
									Toast.LENGTH_LONG).show();
							// With no stream to play, the button is hidden and stays disabled from
							// the click that started the lookup.
							v.setVisibility(View.GONE);
							return;
						}

						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
							((ImageButton) v).setImageResource(R.drawable.music);
						} else {
							((ImageButton) v)
									.setImageResource(R.drawable.music_pause);
							playSound();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.sound), Toast.LENGTH_LONG)
								.show();
						v.setVisibility(View.GONE);

					}
				});
		queue.add(req);
	}

	private void playSound() {

		if (mMediaPlayer != null)
			mMediaPlayer.start();
		else {
			mMediaPlayer = new MediaPlayer();
			String streamUrl;

			// A URL containing secret_token gets the client id joined with "&", any other with
			// "?". For example, a/stream becomes a/stream?client_id= followed by the resource
			// string.
			if (soundStreamUrl.contains("secret_token")) {
				streamUrl = soundStreamUrl
						+ "&client_id="
						+ getActivity().getResources().getString(
								R.string.client_id);
			} else {
				streamUrl = soundStreamUrl
						+ "?client_id="
						+ getActivity().getResources().getString(
								R.string.client_id);
			}
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(this);
			// A failed setDataSource is only logged, and prepareAsync still runs on the player.
			try {
				mMediaPlayer.setDataSource(streamUrl);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Preparation runs in the background; onPrepared then starts playback and re-enables
			// the button that onClick disabled.
			mMediaPlayer.prepareAsync();
		}

	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		mMediaPlayer.start();
		soundButton.setClickable(true);
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Rewinding keeps the player for reuse, so the next click calls start on it from the
		// beginning.
		mMediaPlayer.seekTo(0);
		((ImageButton) soundButton).setImageResource(R.drawable.music);
	}

	@Override
	public void onClick(View v) {
		// Each branch below casts the clicked view, so it must be an ImageButton.
		soundButton = v;
		if (soundStreamUrl != null) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				((ImageButton) v).setImageResource(R.drawable.music);
			} else {
				((ImageButton) v).setImageResource(R.drawable.music_pause);
				playSound();
			}
		} else if (getArguments().getString(EXTRA_SOUND_URL) != null) {
			getSoundStreamUrl(getArguments().getString(EXTRA_SOUND_URL), v);
			((ImageButton) v).setImageResource(R.drawable.music_pause);
			v.setClickable(false);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops a playing player and then releases it, leaving no player behind after detach. A
		// player still preparing, or one whose data source failed, cannot be stopped.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a playing player is paused here, and its icon is set back to the play image.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			((ImageButton) soundButton).setImageResource(R.drawable.music);
		}
	}
}
