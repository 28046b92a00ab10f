/*
 * Shows one question item (title, text and an optional image) and offers ways to copy it, share
 * it, post it to Facebook and send a new question. The item comes from one of three sources, in
 * this order: the one already selected in App, a Volley fetch that refills the local table, or
 * that table directly when offline. Server data is parsed with Gson, stored through
 * Es2alDataSource and then read back, so online and offline display take the same database path.
 * The loaded item is kept in es2alItem, which every share action reads; while it is null those
 * buttons do nothing. Images load through a Picasso target that sizes the image view before
 * showing the bitmap.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.Es2alDataSource;
import com.valrilin.app.util.SessionManager;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Es2alItem;
import com.valrilin.restclient.AlravikRestClient;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Es2alActivity extends Fragment {

	private TextView titleTextView;
	private ImageView contentImageView;
	private TextView contentTextView;
	private LinearLayout shareLayout;

	/**
	 * Created anew by showAlertDialoge for each server fetch and hidden in both Volley callbacks.
	 */
	private ProgressDialog pDialog;
	View rootView;
	/**
	 * Today's date as zero-padded year-month-day, used as the lookup key for selectOne.
	 */
	private String currentDateandTime;
	private List<Es2alItem> es2alList;
	/**
	 * The item on screen; null until a load succeeds, and read by the copy, share and Facebook
	 * actions.
	 */
	private Es2alItem es2alItem;
	private Es2alDataSource es2alService;
	private EditText questionEditText;

	private Facebook facebook;
	/**
	 * Key names inside FACEBOOK_PREFS; saveCredentials and restoreCredentials must use the same
	 * pair.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	public static final String FACEBOOK_PREFS = "facebook-credentials";
	/**
	 * Package whose signing certificates logKeyHashes digests; if no such package is installed,
	 * only a log line results.
	 */
	private static final String PACKAGE = "com.valrilin.alravik";
	private static final String[] PERMISSIONS = new String[] { "publish_actions", "user_photos" };
	/**
	 * The masked screenLayout value, compared in showImage against the four size constants.
	 */
	private int screenSize;
	/**
	 * Kept in a field because Picasso holds targets only weakly, so a target referenced nowhere
	 * else could be collected before the bitmap arrives.
	 */
	MyTargetClass mTarget = new MyTargetClass();
	/**
	 * Pixel sizes chosen by showImage; they keep their last values when no size branch matches.
	 */
	float imageWidth;

	float imageHeight;

	/**
	 * Set near the end of onCreateView; SendMessage reads it only from a click, which happens
	 * later.
	 */
	private SessionManager session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		setHasOptionsMenu(true);
		// Inflation must come before init and the listener wiring, because they all look up views
		// in rootView.
		setContent(inflater, container);
		init();
		// A selection made elsewhere wins; otherwise the network is tried, and the database is
		// used only when there is no connection.
		if (App.getSelectedEs2alItem() != null) {
			es2alItem = App.getSelectedEs2alItem();
			setContentValues(es2alItem);
		} else if (Utils.isConnectionOn(getActivity())) {
			getDataFromServer();
		} else {
			getDataFromDataBase();
		}

		// Listeners are wired even while a server load is still pending, so a tap before it
		// finishes finds es2alItem null and is ignored.
		copyButtonAction();
		facebookBtnAction();
		whatsappButtonAction();
		shareallButtonAction();
		sendQuestionButtonAction();
		session = new SessionManager(getActivity());
		backBtnAction();
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_refresh).setVisible(true).setEnabled(true);
	}

	/**
	 * set content view
	 * 
	 * @param inflater
	 * @param container
	 */
	private void setContent(LayoutInflater inflater, ViewGroup container) {
		// Attach is false because the fragment manager adds the returned view to the container
		// itself.
		rootView = inflater.inflate(R.layout.es2al, container, false);
	}

	private void init() {
		shareLayout = (LinearLayout) rootView.findViewById(R.id.share_header);
		titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
		contentImageView = (ImageView) rootView.findViewById(R.id.iv_content);
		contentTextView = (TextView) rootView.findViewById(R.id.tv_content);
		// A long press on the text or image reveals the share header; prepareStringToShare hides
		// it again on every share.
		contentTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				shareLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
		contentImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				shareLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
		questionEditText = (EditText) rootView.findViewById(R.id.et_question);
		// Needs getActivity for resources and preferences, which is available during onCreateView.
		initFacebook();
	}

	public void zoomInButtonAction() {
		// Both views are passed so the title and body scale together.
		Utils.zoomIn(titleTextView, contentTextView);
	}

	public void zoomOutButtonAction() {
		Utils.zoomOut(titleTextView, contentTextView);
	}

	/**
	 * get Data From Server
	 */
	private void getDataFromServer() {
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		// The user token from App goes in the query string; filter is sent as 1.
		String url = "https://api-host.example/api/questions?access_token=" + App.getUserAuth() + "&filter=1";

		// The dialog is shown before the request is queued; each callback hides it.
		showAlertDialoge();
		JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.e("Test", response.toString());
				// The response can arrive after the fragment is detached, when getActivity is null
				// and the database and resource calls would fail.
				if (isAdded()) {
					parseAndFillData(response.toString());
				}
				pDialog.hide();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.hide();
				// On any network or parse error the cached table is shown instead.
				if (isAdded()) {
					getDataFromDataBase();
				}
			}
		});
		queue.add(req);
	}

	/**
	 * parse the response
	 * 
	 * @param json
	 */
	private void parseAndFillData(String json) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		// Gson yields an array, wrapped in a fixed-size list; an empty JSON array gives an empty
		// list, which empties the table below.
		List<Es2alItem> posts = Arrays.asList(gson.fromJson(json, Es2alItem[].class));
		enterDataToDataBase(posts);
	}

	/**
	 * enter Data To DataBase
	 * 
	 * @param cv
	 */
	private void enterDataToDataBase(List<Es2alItem> cv) {
		es2alService = new Es2alDataSource(getActivity(), "esal");
		es2alService.open();
		// Clearing before inserting makes the table mirror only the latest response rather than
		// accumulate copies.
		es2alService.clearAll();
		for (Es2alItem listItem : cv) {
			es2alService.insert(listItem);
		}
		es2alService.close();
		// Reads back what was just stored, so the display goes through the same path as offline
		// mode.
		getDataFromDataBase();
	}

	/**
	 * get Data From DataBase
	 */
	@SuppressLint("SimpleDateFormat")
	private void getDataFromDataBase() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formatted in the device's default time zone, so the key follows the local calendar day.
		currentDateandTime = sdf.format(new Date());

		es2alService = new Es2alDataSource(getActivity(), "esal");

		es2alService.open();
		es2alItem = es2alService.selectOne(currentDateandTime);
		es2alService.close();

		if (es2alItem != null) {
			setContentValues(es2alItem);
		} else {
			// no item for today: fall back to the last stored one
			es2alService.open();
			// When nothing matches today, the whole table is copied into a list and its final
			// element is used.
			es2alList = new ArrayList<Es2alItem>(Arrays.asList(es2alService.selectAll()));
			es2alService.close();
			// An empty table, for example after an empty server response, ends in the
			// check-connection toast.
			if (es2alList != null && es2alList.size() != 0) {
				es2alItem = es2alList.get(es2alList.size() - 1);
				if (es2alItem != null) {
					setContentValues(es2alItem);
				} else {
					showToast(getResources().getString(R.string.check_internet_connection));
				}
			} else {
				showToast(getResources().getString(R.string.check_internet_connection));
			}
		}

	}

	/**
	 * set item content values
	 * 
	 * @param item
	 */
	private void setContentValues(Es2alItem item) {
		// A null item is ignored and the views keep whatever they showed before.
		if (item != null) {
			try {
				titleTextView.setText(item.getTitle());
				contentTextView.setText(item.getContent());
				// No photo path hides the image view so no empty space is left.
				if ((item.getPhoto() == null) || (item.getPhoto().equals(""))) {
					contentImageView.setVisibility(View.GONE);
				}

				// The placeholder path is neither hidden nor shown here: for
				// "/images/medium/missing.png" both conditions fail and the view's visibility is
				// left as it was.
				if ((item.getPhoto() != null) && (!item.getPhoto().equals("")) && (!item.getPhoto().equals("/images/medium/missing.png"))) {
					contentImageView.setVisibility(View.VISIBLE);

					// The stored photo value is a relative path appended to the server base; the
					// target sizes the view when the bitmap arrives.
					Picasso.with(getActivity()).load("http://api-host.example/" + item.getPhoto()).into(mTarget);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void sendQuestionButtonAction() {
		Button sendButton = (Button) rootView.findViewById(R.id.btn_send_question);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; text made of spaces is sent.
				if (questionEditText.getText().toString().equals("")) {
					showToast(getResources().getString(R.string.message_length));
				} else {
					try {
						SendMessage();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void SendMessage() throws JSONException {
		// The token is added only for a logged-in session; otherwise the question is posted
		// without one.
		JSONObject params = new JSONObject();
		String auth = null;

		session.getUserDetails();
		if (session.isLoggedIn()) {
			HashMap<String, String> user = session.getUserDetails();
			auth = user.get("auth_token");
			params.put("access_token", auth);
		}

		params.put("title", questionEditText.getText().toString());
		params.put("body", "");
		// Every question is sent with this fixed category and an empty body.
		params.put("category", "سؤال");
		AlravikRestClient rstClient = new AlravikRestClient(getActivity());
		rstClient.post("/users_message_questions", params, new JsonHttpResponseHandler() {
			// Created with the handler, shown in onStart and dismissed in either result callback.
			private final ProgressDialog dialog = new ProgressDialog(getActivity());

			@Override
			public void onStart() {
				super.onStart();
				dialog.setMessage(getResources().getText(R.string.sending_wait_msg));
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Toast.makeText(getActivity(), getResources().getString(R.string.message_sent), Toast.LENGTH_LONG).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(getResources().getString(R.string.message_failed));
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

	}

	/**
	 * copy button functionality implementation
	 */
	public void copyButtonAction() {
		ImageView copyButton = (ImageView) rootView.findViewById(R.id.copyButtonAction);
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags false gives plain title and content with no extra line or link.
				Utils.copyToClipboard(getActivity(), prepareStringToShare(false, false));
			}
		});
	}

	/**
	 * share to whatsApp button functionality implementation
	 */
	public void whatsappButtonAction() {
		ImageView whatsappShareButton = (ImageView) rootView.findViewById(R.id.whatsappButtonAction);
		whatsappShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection or a loaded item the tap does nothing and shows no message.
				if (Utils.checkIfConnectionOn(getActivity()) && es2alItem != null) {
					if (es2alItem.getPhoto() != null && !es2alItem.getPhoto().equals("")) {
						// The full photo URL lets Utils attach the image; null is passed when the
						// item has none.
						Utils.shareUsingWhatsApp(prepareStringToShare(true, true), getActivity(), "http://api-host.example/" + es2alItem.getPhoto());
					} else {
						Utils.shareUsingWhatsApp(prepareStringToShare(true, true), getActivity(), null);
					}
				}
			}
		});
	}

	/**
	 * share to all button functionality implementation
	 */
	public void shareallButtonAction() {
		ImageView shareAllButton = (ImageView) rootView.findViewById(R.id.shareallButtonAction);
		shareAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkIfConnectionOn(getActivity()) && es2alItem != null) {
					if (es2alItem.getPhoto() != null && !es2alItem.getPhoto().equals("")) {
						Log.e("share", "1" + es2alItem.getContent());
						// Same text as the other share buttons, with the photo URL when present.
						Utils.shareAll(prepareStringToShare(true, true), getActivity(), "http://api-host.example/" + es2alItem.getPhoto());
					} else {
						Log.e("share", "2" + es2alItem.getContent());
						Utils.shareAll(prepareStringToShare(true, true), getActivity(), null);
					}
				}
			}
		});
	}

	/**
	 * Prepare the required item details to share
	 * 
	 * @return
	 */
	private String prepareStringToShare(boolean isLastLineRequired, boolean linkRequired) {
		// Any exception, or a null item, yields an empty string; for title "A" and content "B" the
		// base text is "A\nB".
		try {
			// A side effect every share path relies on to close the header.
			shareLayout.setVisibility(View.GONE);
			if (es2alItem != null) {
				String content = es2alItem.getTitle() + "\n" + es2alItem.getContent();
				if (isLastLineRequired) {
					// linkRequired is passed through to Utils.makeItToShare, which decides the
					// added text.
					content = Utils.makeItToShare(content, linkRequired);
				}
				return content;
			}
		} catch (Exception e) {
		}
		return "";
	}

	public void refreshBtnAction() {
		// Swaps in the history list in frame_container; the back stack entry lets back return to
		// this fragment.
		Fragment newFragment = new Es2alListHistoryActivity();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack
		transaction.replace(R.id.frame_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void backBtnAction() {
		Button backButton = (Button) rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the selection makes the next creation of this fragment load from the
				// server or database instead of reshowing it.
				App.setSelectedEs2alItem(null);
				// Pops this fragment if there is an entry, otherwise the whole activity closes.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view must be focusable and focused to receive key events at all.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP handles each back press once; returning false leaves
				// other keys to normal handling.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					App.setSelectedEs2alItem(null);
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						getFragmentManager().popBackStack();
					} else {
						getActivity().finish();
					}
					return true;
				}
				return false;
			}
		});
	}

	private void showAlertDialoge() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
		pDialog.show();
	}

	/******* Facebook related stuff *******/
	public void facebookBtnAction() {
		ImageView facebookBtn = (ImageView) rootView.findViewById(R.id.facebookBtnAction);
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkIfConnectionOn(getActivity()) && es2alItem != null) {
					shareLayout.setVisibility(View.GONE);
					// An invalid session goes through the login dialog, whose listener posts
					// afterwards; a valid restored session posts directly.
					if (!facebook.isSessionValid()) {
						loginAndPostToWall();
					} else {
						postToWall();
					}
				}
			}
		});
	}

	private void initFacebook() {
		logKeyHashes();
		// Restoring saved credentials right away lets an earlier login skip the dialog.
		facebook = new Facebook(getResources().getString(R.string.facebook_app_id_new));
		restoreCredentials(facebook);
	}

	public boolean saveCredentials(Facebook facebook) {
		// Application context and private mode; commit writes synchronously and returns whether it
		// succeeded.
		SharedPreferences.Editor editor = getActivity().getApplicationContext().getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
		// Missing entries give a null token and zero expiry, which isSessionValid then judges.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	/**
	 * to generate and get the key hash module
	 */
	public void logKeyHashes() {
		try {
			// called during facebook initialization
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(PACKAGE,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// One SHA digest per signing signature, Base64-encoded and logged under tag "RS".
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("RS", new String(Base64.encode(md.digest(), Base64.DEFAULT)));

			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
	}

	/**
	 * for facebook login and posttowall
	 */
	public void loginAndPostToWall() {
		// FORCE_DIALOG_AUTH makes the SDK use its own login dialog and requests the two listed
		// permissions.
		facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
	}

	public void postToWall() {
		// The text is built on the UI thread before the task starts, since prepareStringToShare
		// changes shareLayout.
		new PostAsyncTask().execute(prepareStringToShare(true, true));
	}

	/**
	 * Facebook login process
	 * 
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Saved before posting, so restoreCredentials finds the token the next time this
			// fragment is created.
			saveCredentials(facebook);
			postToWall();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			showToast("Authentication with Facebook failed!");
		}

		@Override
		public void onError(DialogError e) {
			showToast("Authentication with Facebook failed!");
		}

		@Override
		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
		}
	}

	/**
	 * Facebook post process
	 */
	class PostAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... post) {
			// With a photo, the image is downloaded, re-encoded and uploaded to me/photos with the
			// text as its message; without one, the text goes to me/feed.
			if (es2alItem.getPhoto() != null && !es2alItem.getPhoto().equals("")) {
				Bundle parameters = new Bundle();
				parameters.putString("message", post[0]);
				Bitmap bmp = null;
				try {
					bmp = BitmapFactory.decodeStream((InputStream) new URL("http://api-host.example/" + es2alItem.getPhoto()).getContent());
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A failed download returns null, which onPostExecute reports as an error.
				if (bmp == null) {
					return null;
				}

				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				// JPEG at quality 100 keeps loss from the re-encoding to a minimum.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] image_byte_array = stream.toByteArray();
				parameters.putByteArray("picture", image_byte_array);

				try {
					facebook.request("me");
					String response = facebook.request("me/photos", parameters, "POST");
					Log.d("Tests", "got response: " + response);
					return response;
				} catch (Exception e) {
					// Toasts need the UI thread: onProgressUpdate shows it.
					publishProgress();
					e.printStackTrace();
				}
			} else {
				Bundle parameters = new Bundle();
				parameters.putString("message", post[0]);
				try {
					facebook.request("me");
					String response = facebook.request("me/feed", parameters, "POST");
					Log.d("Tests", "got response: " + response);
					return response;
				} catch (Exception e) {
					// Toasts need the UI thread: onProgressUpdate shows it.
					publishProgress();
					e.printStackTrace();
				}
			}
			// Reached after a caught request failure, so onPostExecute shows the error toast.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Guarded because the task can outlive the fragment, and the toast needs an attached
			// activity.
			if (isAdded())
				showToast("failed to post to wall!");
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isAdded()) {
				return;
			}
			// Success means a response that is non-null, non-empty and not the literal "false".
			if (result != null && !result.equals("") && !result.equals("false")) {
				showToast(getResources().getString(R.string.fb_share_done));
			} else {
				showToast(getResources().getString(R.string.fb_error));
			}
		}

	}

	/**
	 * Picasso target that passes the loaded bitmap to showImage.
	 */
	public class MyTargetClass implements Target {

		@Override
		public void onBitmapFailed(Drawable arg0) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
			showImage(bitmap);
		}

		@Override
		public void onPrepareLoad(Drawable arg0) {
		}

		/**
		 * size the image view by screen size and density, keeping the bitmap's aspect ratio
		 */
		public void showImage(Bitmap bitmap) {
			float h = bitmap.getHeight();
			float w = bitmap.getWidth();
			// Height over width, for example a 400 by 600 bitmap gives 1.5, so on a normal hdpi
			// screen width 450 yields height 675.
			float ratio = h / w;
			// Utils returns a density bucket name compared below as "ldpi" to "xxhdpi".
			String dens = Utils.getDisplayMetrics(getActivity());
			ViewGroup.MarginLayoutParams iParam = (ViewGroup.MarginLayoutParams) contentImageView.getLayoutParams();
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (dens.equals("ldpi")) {
					imageWidth = 190;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = 224.9f;
					imageHeight = imageWidth * ratio;
				}
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (dens.equals("ldpi")) {
					imageWidth = 175.5f;
					imageHeight = imageWidth * ratio;
				} else if (dens.equals("mdpi")) {
					imageWidth = 290;
					imageHeight = imageWidth * ratio;
				} else if (dens.equals("hdpi")) {
					imageWidth = 450;
					imageHeight = imageWidth * ratio;
				} else if (dens.equals("xhdpi")) {
					imageWidth = 560;
					imageHeight = imageWidth * ratio;
				} else if (dens.equals("xxhdpi")) {
					imageWidth = 702;
					imageHeight = imageWidth * ratio;
				} else {
					// Any other bucket uses 234 dp converted to pixels, for example density 3.5
					// gives 819.
					imageWidth = 234 * contentImageView.getResources().getDisplayMetrics().density;
					imageHeight = imageWidth * ratio;
				}

			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (dens.equals("hdpi")) {
					imageWidth = 480;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = 476;
					imageHeight = imageWidth * ratio;
				}
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (dens.equals("xhdpi")) {
					imageWidth = 960;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = 624;
					imageHeight = imageWidth * ratio;
				}
			}
			// The cast truncates, so 224.9 becomes 224.
			iParam.height = (int) imageHeight;
			iParam.width = (int) imageWidth;
			contentImageView.setLayoutParams(iParam);
			contentImageView.setImageBitmap(bitmap);
		}

	}

	public void showToast(String msg) {
		// Calls getActivity, so callbacks that can run after detach check isAdded first.
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
}
