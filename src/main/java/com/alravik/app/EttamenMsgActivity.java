/*
 * Shows one reassurance message for a chosen feeling and lets the user copy or share it.
 * onCreateView inflates the layout and reads the FeelingId argument, then calls init. If an item
 * was saved through SavePrefs, init shows it and clears it; otherwise it loads messages and
 * schedules a broadcast alarm. Messages come from the server when online, which rewrites the local
 * database, or else from that database. A random item of the feeling's group is shown, its index
 * is kept in default preferences, and another random item is saved through SavePrefs; the share
 * buttons build their text through prepareStringToShare.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.EtamenDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.EtamenItem;
import com.valrilin.services.SavePrefs;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

/**
 * Fragment for the message screen; views, preferences editor, loaded item and feeling id are
 * shared fields set up in onCreateView and init and read by the button handlers.
 */
@SuppressLint("WorldReadableFiles")
public class EttamenMsgActivity extends Fragment {
	/**
	 * Name of the preference file holding the Facebook access token and its expiry, written by
	 * saveCredentials and read by restoreCredentials.
	 */
	public static final String FACEBOOK_PREFS = "facebook-credentials";
	private static final String EXPIRES = "expires_in";
	private static final String TOKEN = "access_token";

	private TextView quoteTextView, titleTextView, mesgContentTextView;
	private Facebook facebook;

	private float titleTextSize, quoteTextSize, msgTextSize;
	SharedPreferences settings;
	Editor editor;

	/**
	 * Store for a single EtamenItem; a non-null load at startup makes the screen show that item
	 * instead of loading data, and the back button also picks its target from it.
	 */
	private SavePrefs<EtamenItem> savePrefs;
	private EtamenItem item;

	/**
	 * Feeling group from the FeelingId argument, or from the saved item's own feeling id when that
	 * item is shown; stays 0 if neither sets it.
	 */
	private int feelingId;
	private String feelingSting, currentDateandTime;
	private SimpleDateFormat sdf;

	private EtamenDataSource etamenService;
	View rootView;

	private LinearLayout shareLayout;
	private static final String PACKAGE = "com.valrilin.alravik";

	private int screenSize;

	/**
	 * Permission requested in the Facebook login dialog so the feed post can be made.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_actions" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Keeps only the size-class bits of screenLayout.
		screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		// Needed for onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		setContent(inflater, container);
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = settings.edit();
		// FeelingId is read before init because the database query and the title lookup inside
		// init use it.
		Bundle bundle = getArguments();
		if (null != bundle)
			feelingId = bundle.getInt("FeelingId");
		init();
		copyButtonAction();
		facebookBtnAction();
		whatsappButtonAction();
		shareallButtonAction();
		backBtnAction();
		return rootView;

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Makes both zoom entries visible and enabled whenever the menu is prepared for this
		// screen.
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);

	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {

		rootView = inflater.inflate(R.layout.ettamen_msg, container, false);
	}

	@SuppressLint("SimpleDateFormat")
	private void init() {
		Log.e("function", "init");
		shareLayout = (LinearLayout) rootView.findViewById(R.id.share_header);
		quoteTextView = (TextView) rootView.findViewById(R.id.tv_witness);
		titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
		mesgContentTextView = (TextView) rootView.findViewById(R.id.tv_msg_content);

		// A long press on the message reveals the share bar; prepareStringToShare and the Facebook
		// button hide it again.
		mesgContentTextView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				shareLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentDateandTime = sdf.format(new Date());

		// Facebook is set up before data loads, so the stored token is in place before any share
		// click.
		initFacebook();

		// in case of new message will replace old item
		savePrefs = new SavePrefs<EtamenItem>(getActivity(), EtamenItem.class);
		item = savePrefs.load();
		// No saved item: fetch or read messages and schedule the alarm; a saved item is shown
		// directly and then cleared, so the next visit loads data again.
		if (item == null) {
			getData();
			fireUpThread();

		} else {
			setDataFromNotification();

		}

	}

	/**
	 * Sizes are read in pixels and written back with COMPLEX_UNIT_PX, so each call grows every
	 * view by exactly one pixel, e.g. 42px to 43px; the plain setTextSize(float) would treat the
	 * value as sp and scale it again.
	 */
	public void zoomInButtonAction() {

		quoteTextSize = quoteTextView.getTextSize();
		titleTextSize = titleTextView.getTextSize();
		msgTextSize = mesgContentTextView.getTextSize();

		quoteTextSize += 1;
		titleTextSize += 1;
		msgTextSize += 1;

		quoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteTextSize);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		mesgContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgTextSize);

	}

	/**
	 * Each view shrinks by one pixel per call, e.g. 42px to 41px, using the same pixel unit as
	 * zooming in.
	 */
	public void zoomOutButtonAction() {
		quoteTextSize = quoteTextView.getTextSize();
		titleTextSize = titleTextView.getTextSize();
		msgTextSize = mesgContentTextView.getTextSize();

		quoteTextSize -= 1;
		titleTextSize -= 1;
		msgTextSize -= 1;

		quoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteTextSize);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		mesgContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgTextSize);

	}

	private void getData() {
		// Online goes to the server, whose reply rewrites the database before an item is shown
		// from it; offline reads whatever the database already holds.
		if (Utils.isConnectionOn(getActivity())) {
			Log.e("function", "isConnectionOn");
			getDataFromServer();
		} else {
			Log.e("function", "getDataFromDataBase");
			getDataFromDataBase();
		}

	}

	/**
	 * Gson maps the JSON array straight onto EtamenItem fields; a body that is not an array of
	 * such objects throws here.
	 */
	private void parseAndFillData(String json) {
		Log.e("function", "parseAndFillData");
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		List<EtamenItem> posts = Arrays.asList(gson.fromJson(json, EtamenItem[].class));
		enterDataToDataBase(posts);

	}

	private void enterDataToDataBase(List<EtamenItem> posts) {
		Log.e("function", "enterDataToDataBase");
		etamenService = new EtamenDataSource(getActivity());
		etamenService.open();
		// Every row is cleared before inserting, so the server's list fully replaces the stored
		// one; an empty reply leaves the database empty and the later read shows the connection
		// toast.
		etamenService.clearAll();
		for (EtamenItem etamenItem : posts)
			etamenService.insert(etamenItem);
		etamenService.close();
		// Reads back from the database so the shown item comes from the feeling's group just
		// stored.
		getDataFromDataBase();

	}

	private void getDataFromServer() {
		Log.e("function", "getDataFromServer");
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		// The user's auth token from App is passed as a query parameter.
		String url = "https://api.example/api/reassures?access_token=" +
				App.getUserAuth();
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
		// The non-cancelable dialog blocks input until the request succeeds or fails.
		pDialog.setCancelable(false);
		pDialog.show();
		JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {

				// Volley still calls back if the fragment was detached meanwhile; parsing needs
				// the activity, so it is skipped when not added, but the dialog is hidden either
				// way.
				if (isAdded())
					parseAndFillData(response.toString());
				pDialog.hide();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.hide();
				if (!isAdded())
					return;
				// A failed request falls back to the stored messages.
				getDataFromDataBase();
			}
		});
		queue.add(req);
	}

	private void getDataFromDataBase() {
		Log.e("function", "getDataFromDataBase");

		etamenService = new EtamenDataSource(getActivity());
		etamenService.open();
		// selectGroup returns only the items of the current feelingId.
		EtamenItem[] items = etamenService.selectGroup(feelingId);
		etamenService.close();

		if (items.length != 0) {
			try {
				// The first pick is stored as an index. Every later call reuses that index into
				// the current group's items, so the same message keeps appearing. An index past
				// the end of this group is drawn anew.
				if (settings.getInt("random_felling", -1) == -1 || settings.getInt("random_felling", -1) >= items.length) {
					// nextInt(n) yields 0 to n-1, e.g. a group of 4 gives 0 to 3, and that index
					// is stored under random_felling before the item is shown.
					Random r = new Random();
					int random_item = r.nextInt(items.length);
					item = items[random_item];
					editor.putInt("random_felling", random_item).commit();
					// A second, independent draw chooses the item saved for later.
					setFutureItrem(r.nextInt(items.length), items);
					setData(item);
				} else {
					// Example: stored index 2 with a 5-item group shows items[2] again, whatever
					// feeling the index was first drawn for.
					int random_item = settings.getInt("random_felling", -1);
					item = items[random_item];
					setFutureItrem(random_item, items);
					setData(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_connection),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The title comes from feelingId through getFeeling, not from the item; a null quote leaves
	 * the previous quote text in place.
	 */
	private void setData(EtamenItem item) {
		Log.e("function", "setData");
		try {
			mesgContentTextView.setText(item.getContent());
			feelingSting = getFeeling(feelingId);
			titleTextView.setText(feelingSting);
			if (item.getQuote() != null)
				quoteTextView.setText(item.getQuote());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void setDataFromNotification() {
		Log.e("function", "setDataFromNotification");
		// The feeling is taken from the saved item so the title and later share text match it.
		feelingId = item.getFeelingId();

		try {
			mesgContentTextView.setText(item.getContent());
			feelingSting = getFeeling(feelingId);
			titleTextView.setText(feelingSting);
			if (item.getQuote() != null)
				quoteTextView.setText(item.getQuote());

			// Clearing the store right after display means the saved item is shown once; the next
			// init loads data instead.
			savePrefs.save(null);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Picks the item with its own random draw over the whole group, stamps it with the current
	 * feelingId and saves it through a fresh SavePrefs instance.
	 */
	private void setFutureItrem(int nextInt, EtamenItem[] items) {
		Log.e("function", "setFutureItrem");
		SavePrefs<EtamenItem> savePrefs = new SavePrefs<EtamenItem>(getActivity(), EtamenItem.class);
		Random r = new Random();
		EtamenItem item = items[r.nextInt(items.length)];
		item.setFeelingId(feelingId);
		savePrefs.save(item);
	}

	private void fireUpThread() {
		Log.e("function", "fireUpThread");

		// The etamen_status flag is reset to false each time the alarm is scheduled.
		SharedPreferences sp = getActivity().getSharedPreferences("etamen_status",
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("etamen_status", false);
		ed.commit();
		final Intent alarmintent = new Intent(getActivity(), EtammenBroadCast.class);
		AlarmManager alarmManager = (AlarmManager) getActivity().getBaseContext()
				.getSystemService(Context.ALARM_SERVICE);
		int dontCare = 1;

		// Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
		// scheduling again replaces the pending alarm rather than adding a second one.
		PendingIntent operation = PendingIntent.getBroadcast(getActivity(), dontCare, alarmintent,
				PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

		// 2 hours
		long alarm_time = System.currentTimeMillis() + (2 * 60 * 60 * 1000);
		// Fires once, 7,200,000 ms after now by the wall clock, waking the device if it sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarm_time, operation);

	}

	public void backBtnAction() {
		Button backBtn = (Button) rootView.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The destination depends on whether an item is currently saved: none opens
				// EttamenActivity, otherwise OverlayActivity.
				if (savePrefs.load() == null) {
					// This is the new Fragment
					EttamenActivity newFragment = new EttamenActivity();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					// Replace the contents of the container with the new
					// fragment
					transaction.replace(R.id.frame_container, newFragment);
					// You can also add the fragment to the stack that can be
					// back tracked
					transaction.addToBackStack(null);
					// Commit the transaction
					transaction.commit();
				} else {
					// This is the new Fragment
					OverlayActivity newFragment = new OverlayActivity();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					// Replace the contents of the container with the new
					// fragment
					transaction.replace(R.id.frame_container, newFragment);
					// You can also add the fragment to the stack that can be
					// back tracked
					transaction.addToBackStack(null);
					// Commit the transaction
					transaction.commit();
				}
			}
		});

	}

	public void copyButtonAction() {

		ImageView copyButton = (ImageView) rootView.findViewById(R.id.copyButtonAction);
		copyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copy takes the bare text, without footer or link.
				Utils.copyToClipboard(getActivity(), prepareStringToShare(false, false));
			}
		});

	}

	public void whatsappButtonAction() {

		ImageView whatsappButton = (ImageView) rootView.findViewById(R.id.whatsappButtonAction);
		whatsappButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sharing runs only when Utils reports a connection; the text carries footer and
				// link.
				if (Utils.checkIfConnectionOn(getActivity())) {
					Utils.shareUsingWhatsApp(prepareStringToShare(true, true), getActivity(), null);
				}
			}
		});

	}

	public void shareallButtonAction() {

		ImageView shareallButton = (ImageView) rootView.findViewById(R.id.shareallButtonAction);
		shareallButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkIfConnectionOn(getActivity())) {
					Utils.shareAll(prepareStringToShare(true, true), getActivity(), null);
				}
			}
		});

	}

	/**
	 * Hides the share bar as a side effect, then puts feeling title, content and quote each on its
	 * own line; any exception, such as no item loaded, yields an empty string, so callers always
	 * get non-null text.
	 */
	private String prepareStringToShare(boolean addFooter, boolean addlink) {
		String str = "";
		try {
			shareLayout.setVisibility(View.GONE);
			str = feelingSting + "\n" + item.getContent() + "\n" + item.getQuote() + "\n";
			if (addFooter) {
				str = Utils.makeItToShare(str, addlink);
			}
		} catch (Exception e) {
			str = "";
		}
		return str;
	}

	@SuppressWarnings("null")
	private String getFeeling(int feelingId) {
		String stringFeeling = "";
		String[] feelings = null;
		feelings = getResources().getStringArray(R.array.feelings_array);
		// Ids 1 to 8 map to array entries 0 to 7, e.g. feelingId 3 gives feelings[2]; any other
		// id, including the default 0, gives an empty title.
		switch (feelingId) {
			case 1:
				stringFeeling = feelings[0];
				break;
			case 2:
				stringFeeling = feelings[1];
				break;
			case 3:
				stringFeeling = feelings[2];
				break;
			case 4:
				stringFeeling = feelings[3];
				break;
			case 5:
				stringFeeling = feelings[4];
				break;
			case 6:
				stringFeeling = feelings[5];
				break;
			case 7:
				stringFeeling = feelings[6];
				break;
			case 8:
				stringFeeling = feelings[7];
				break;
		}
		return stringFeeling;
	}

	public void facebookBtnAction() {
		ImageView facebookButton = (ImageView) rootView.findViewById(R.id.facebookBtnAction);
		facebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkIfConnectionOn(getActivity())) {
					shareLayout.setVisibility(View.GONE);
					// Without a valid session the login dialog runs first and LoginDialogListener
					// posts after success; otherwise the post goes out at once.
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
		facebook = new Facebook(getResources().getString(R.string.facebook_app_id_new));
		// Restoring the token must follow creating the Facebook object and come before the click
		// handler checks isSessionValid.
		restoreCredentials(facebook);
	}

	/**
	 * Persists token and expiry so restoreCredentials can rebuild the session on a later visit;
	 * returns the commit result.
	 */
	public boolean saveCredentials(Facebook facebook) {
		Editor editor = getActivity().getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getActivity().getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
		// With nothing stored the token is null and the expiry 0, so restoreCredentials returns
		// false.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	public void logKeyHashes() {
		try {
			// If no package with that name is installed, the failure is only logged.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(
					PACKAGE, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// Logs the Base64 SHA digest of each signing certificate of PACKAGE.
				// Base64.DEFAULT appends a line break.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				Log.e("RS", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			}
		} catch (NameNotFoundException e) {
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}

	}

	public void loginAndPostToWall() {
		// The outcome of the login dialog arrives in LoginDialogListener.
		facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
	}

	public void postToWall() {
		// The share text is built on the main thread; the network calls run in PostAsyncTask off
		// it.
		new PostAsyncTask().execute(prepareStringToShare(true, true));
	}

	class PostAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... strings) {
			Bundle parameters = new Bundle();
			parameters.putString("message", strings[0]);
			String response = null;
			try {
				// The request for me runs first and its result is ignored; the post then sends the
				// text as the message field to the user's feed.
				facebook.request("me");
				response = facebook.request("me/feed", parameters,
						"POST");
				Log.d("Tests", "got response: " + response);
			} catch (Exception e) {
				// Toasts need the UI thread: onProgressUpdate shows it.
				publishProgress();
				e.printStackTrace();
				response = null;
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Guarded with isAdded because showToast needs the activity.
			if (isAdded())
				showToast("failed to post to wall!");
		}

		@Override
		protected void onPostExecute(String response) {
			// Only a non-null response other than an empty string or "false" counts as success;
			// after an exception the response is null, so fb_error follows the earlier failure
			// toast.
			if (response != null && !response.equals("") && !response.equals("false")) {
				showToast(getResources().getString(R.string.fb_share_done));
			} else {
				showToast(getResources().getString(R.string.fb_error));
			}
		}
	}

	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// The new token is stored first, then the pending post runs.
			saveCredentials(facebook);
			postToWall();
		}

		public void onFacebookError(FacebookError error) {
			showToast("Authentication with Facebook failed!");
		}

		public void onError(DialogError error) {
			showToast("Authentication with Facebook failed!");
		}

		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
		}
	}

	public void showToast(String message) {
		// Long toast using the hosting activity as context.
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view must be focusable and focused to receive key events, which is how the back
		// key is caught here.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					// When back is released, the title and content sizes in text_size are reset to
					// 0 before leaving.
					SharedPreferences sp = getActivity().getSharedPreferences("text_size",
							android.content.Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putFloat("title", 0);
					ed.putFloat("content", 0);
					ed.commit();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// Replaces the container with MainActivity, then pops every back-stack entry,
					// so none of the earlier screens can be returned to.
					MainActivity fragment = new MainActivity();
					fragmentTransaction.replace(R.id.frame_container, fragment);
					fragmentTransaction.commit();
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					return true;
				} else {
					// Other keys and the back key's press event are passed on.
					return false;
				}
			}
		});
	}
}
