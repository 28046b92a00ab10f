/*
 * Shows one content item in a fragment: its title, its text and, when it has a photo path, an
 * image fetched with Picasso and sized by MyTargetClass for the screen. The item comes from the
 * selection held in App if there is one. Otherwise it comes from a Volley request whose JSON array
 * replaces the local "ektany" table and is then read back, or straight from that table when
 * offline or when the request fails. The share handlers and PostAsyncTask all read eEktanyItem, so
 * they act only once an item is loaded. Posting to Facebook restores saved credentials at start,
 * logs in through LoginDialogListener if the session is invalid, and then uploads in the
 * background.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.EktanyDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.EktanyItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.List;

import org.json.JSONArray;

/**
 * Fragment for a single item screen; onCreateView must run first because every handler reads
 * rootView and the views found in init().
 */
public class EktanyActivity extends Fragment {
	View				rootView;
	private Facebook				facebook;
	private TextView				contentTextView, titleTextView;
	private LinearLayout			shareLayout;
	private static final String		PACKAGE			= "com.valrilin.alravik";
	private ImageView				ektanyImageView, videoImageView;
	/**
	 * The item currently on screen, set by onCreateView or getDataFromDataBase; share handlers
	 * test it for null, but PostAsyncTask reads it without a check.
	 */
	private EktanyItem		eEktanyItem;
	private List<EktanyItem> eEktanyList;
	private EktanyDataSource eEktanyService;
	private String 					currentDateandTime;
	/**
	 * Held in a field so the Picasso target stays reachable until onBitmapLoaded runs.
	 */
	MyTargetClass mTarget = new MyTargetClass();
	private ProgressDialog			pDialog;
	/**
	 * Preference file and keys shared by saveCredentials and restoreCredentials.
	 */
	public static final String		FACEBOOK_PREFS	= "facebook-credentials";
	private static final String		TOKEN			= "access_token";
	private static final String		EXPIRES			= "expires_in";
	private int						screenSize;
	private static final String[]	PERMISSIONS		= new String[] { "publish_actions" };
	/**
	 * Kept between loads; showImage only assigns them for the four known screen sizes.
	 */
	float imageWidth, imageHeight;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Masks the low four bits of screenLayout, the screen-size bits, so showImage() can compare the
		// value against the SCREENLAYOUT_SIZE_* constants.
		screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		setHasOptionsMenu(true);
		// setContent must come before init(), because init() looks up views in rootView and
		// creates the Facebook object that facebookBtnAction uses later.
		setContent(inflater, container);
		init();

		// An item chosen elsewhere is shown directly, with no network or database read.
		if (App.getSelectedektanyItem() != null) {
			eEktanyItem = App.getSelectedektanyItem();
			setContentValues(eEktanyItem);
		} else {
			if (Utils.isConnectionOn(getActivity()))
				getDataFromServer();
			else
				getDataFromDataBase();
		}

		// Listeners are attached after the views exist, whether or not an item has loaded yet.
		copyButtonAction();
	facebookBtnAction();
		whatsappButtonAction();
		shareallButtonAction();

		backBtnAction();
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_refresh).setVisible(true).setEnabled(true);

	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.ektany_activity, container, false);

	}

	private void init() {
		shareLayout = (LinearLayout) rootView.findViewById(R.id.share_header);
		titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
		ektanyImageView = (ImageView) rootView.findViewById(R.id.iv_content);
		contentTextView = (TextView) rootView.findViewById(R.id.tv_content);
		// A long press on the text reveals the share header; prepareStringToShare and the Facebook
		// handler hide it again.
		contentTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				shareLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
		initFacebook();
	}

	public void zoomInButtonAction() {

		Utils.zoomIn(titleTextView, contentTextView);

	}

	public void zoomOutButtonAction() {

		Utils.zoomOut(titleTextView, contentTextView);
	}

	/*
	 * Server Side process
	 */
	private void getDataFromServer() {

		RequestQueue queue = Volley.newRequestQueue(getActivity());

		// The user token from App goes in the query string, with filter=1.
		String url = "https://content.example/api/ektanies?access_token="
				+ App.getUserAuth() + "&filter=1";

		// Shown before the request is queued; both callbacks hide it, so it closes on success and
		// on failure.
		showAlertDialoge();

		// Request a JSON array response from the provided URL.
		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
							// The response can arrive after the fragment is detached, and parsing
							// leads to database and view work that needs getActivity().
							if (isAdded())
								parseAndFillData(response.toString());

							pDialog.hide();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
						// A failed request falls back to whatever rows are already stored.
						if (isAdded())
							getDataFromDataBase();
					}
				});

		// Add the request to the RequestQueue.
		queue.add(req);
	}

	private void parseAndFillData(final String response) {

		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// Gson reads the whole response as an EktanyItem array; Arrays.asList wraps it as a
		// fixed-size list.
		List<EktanyItem> ektanyList = Arrays.asList(gson.fromJson(response,EktanyItem[].class));
		
		enterDataToDataBase(ektanyList);
		

	}

	private void enterDataToDataBase(List<EktanyItem> ektanyList) {
		eEktanyService = new EktanyDataSource(getActivity(),
				"ektany");

		eEktanyService.open();
		// Clearing before inserting means the table holds only the latest response: 5 stored rows
		// and 3 received leave 3.
		eEktanyService.clearAll();
		for (EktanyItem ektanyItem : ektanyList)
			eEktanyService.insert(ektanyItem);
		eEktanyService.close();
		
		// The screen is filled from the table rather than the parsed list, so both paths show data
		// the same way.
		getDataFromDataBase();
	}

	/*
	 * Database Process
	 */
	@SuppressLint("SimpleDateFormat")
	private void getDataFromDataBase() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date as year-month-day is the key passed to selectOne.
		currentDateandTime = sdf.format(new Date());

		eEktanyService = new EktanyDataSource(getActivity(),
				"ektany");
		eEktanyService.open();
		eEktanyItem = eEktanyService.selectOne(currentDateandTime);
		eEktanyService.close();

		if (eEktanyItem != null) {
			setContentValues(eEktanyItem);
		} else {

			// With no item for today, all rows are read and the last one in the returned order is
			// shown; 3 rows give index 2.
			eEktanyService.open();
			eEktanyList = new ArrayList<EktanyItem>(
					Arrays.asList(eEktanyService.selectAll()));
			eEktanyService.close();

			if (eEktanyList == null || eEktanyList.size() == 0)
				showToast(getResources().getString(
						R.string.check_internet_connection));
			else {
				eEktanyItem = eEktanyList.get(eEktanyList.size() - 1);
				if (eEktanyItem != null)
					setContentValues(eEktanyItem);
				else
					showToast(getResources().getString(
							R.string.check_internet_connection));

			}
		}

	}

	private void setContentValues(final EktanyItem eEktany) {

		if (eEktany != null) {
			try {
				titleTextView.setText(eEktany.getTitle());
				contentTextView.setText(eEktany.getContent());

				// The two conditions are exact opposites: an empty path or the missing-image
				// placeholder hides the image, and any other path shows it and starts a load.
				if(eEktany.getPhoto() == null || eEktany.getPhoto().equals("") || eEktany.getPhoto().equals("/images/medium/missing.png")){
					ektanyImageView.setVisibility(View.GONE);
				} 
			
				if(eEktany.getPhoto()!= null && !eEktany.getPhoto().equals("") && !eEktany.getPhoto().equals("/images/medium/missing.png")) {
					ektanyImageView.setVisibility(View.VISIBLE);

					// The path is appended to the content host; the load is asynchronous, and
					// sizing happens later in showImage.
					Picasso.with(getActivity()).load( "https://content.example"+eEktany.getPhoto()).into(mTarget);
				}
				
				

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void goToUrlBtnAction(View view) {

	}

	public void copyButtonAction() {
		ImageView img = (ImageView) rootView.findViewById(R.id.copyButtonAction);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Plain copy, with no footer and no link.
				Utils.copyToClipboard(getActivity(), prepareStringToShare(false, false));
			}
		});
	}

	public void whatsappButtonAction() {
		ImageView img = (ImageView) rootView.findViewById(R.id.whatsappButtonAction);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sharing needs both a connection and a loaded item; otherwise the click does
				// nothing.
				if (Utils.checkIfConnectionOn(getActivity()) && eEktanyItem != null) {
					// An empty photo path shares text only by passing null as the image URL.
					if (eEktanyItem.getPhoto() == null || eEktanyItem.getPhoto().equals(""))
						Utils.shareUsingWhatsApp(prepareStringToShare(true, true), getActivity(), null);
					else {
						Log.e("Download", "https://content.example" + eEktanyItem.getPhoto());
						Utils.shareUsingWhatsApp(prepareStringToShare(true, true), getActivity(), "https://content.example" + eEktanyItem.getPhoto());
					}
				}
			}
		});
	}

	public void shareallButtonAction() {

		ImageView img = (ImageView) rootView.findViewById(R.id.shareallButtonAction);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Utils.checkIfConnectionOn(getActivity()) && eEktanyItem != null) {
					if (eEktanyItem.getPhoto() == null || eEktanyItem.getPhoto().equals(""))
						Utils.shareAll(prepareStringToShare(true, true), getActivity(), null);
					else
						Utils.shareAll(prepareStringToShare(true, true), getActivity(), "https://content.example" + eEktanyItem.getPhoto());
				}
			}
		});
	}

	/**
	 * Joins title, content and video with newlines, and optionally adds the footer from
	 * Utils.makeItToShare with the link flag passed through.
	 */
	private String prepareStringToShare(boolean getFooter, boolean getlink) {
		try {

			shareLayout.setVisibility(View.GONE);
			if (eEktanyItem != null) {
				String message = eEktanyItem.getTitle() + "\n" + eEktanyItem.getContent() + "\n" + eEktanyItem.getVideo();
				if (getFooter)
					message = Utils.makeItToShare(message, getlink);

				return message;
			}
		} catch (Exception e) {}

		// Reached when no item is loaded or building the text threw.
		return "";

	}

	public void backBtnAction() {
		Button btnBack = (Button) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the selection makes the next opening load data again instead of reusing
				// this item.
				App.setSelectedektanyItem(null);
				// Returns to the previous fragment if there is one; otherwise closes the hosting
				// activity.
				if (getFragmentManager().getBackStackEntryCount() > 0)
					getFragmentManager().popBackStack();
				else
					getActivity().finish();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable and focused to receive the back key through the
		// listener.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-up is handled, so one back press acts once; the same steps as
				// backBtnAction run here.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					App.setSelectedektanyItem(null);

					if (getFragmentManager().getBackStackEntryCount() > 0)
						getFragmentManager().popBackStack();
					else
						getActivity().finish();
					return true;
				}
				return false;
			}
		});
	}

	public void refreshBtnAction() {

		// Replaces the current fragment with the history list and adds it to the back stack, so
		// back returns here.
		EktanyListHistoryActivity fragment = new EktanyListHistoryActivity();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();

	}

	private void showAlertDialoge() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
		// Not cancelable, so it stays until a Volley callback hides it.
		pDialog.setCancelable(false);
		pDialog.show();
	}
	
	public void facebookBtnAction() {
		ImageView img = (ImageView) rootView.findViewById(R.id.facebookBtnAction);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Utils.checkIfConnectionOn(getActivity()) && eEktanyItem != null) {
					
					shareLayout.setVisibility(View.GONE);
					
					// A valid restored session posts at once; otherwise the login dialog runs
					// first, and posting follows from onComplete.
					if (!facebook.isSessionValid()) 
						loginAndPostToWall();
					else 
						postToWall();

				}
			}
		});
	}
	private void initFacebook() {

		// logKeyHashes only logs a digest of the app's signing certificates and does not affect the
		// Facebook object.
		logKeyHashes();
		// Created with the app id string, then given any saved token and expiry.
		facebook = new Facebook(getResources().getString(R.string.facebook_app_id_new));
		restoreCredentials(facebook);
	}
	public boolean saveCredentials(Facebook facebook) {

		SharedPreferences.Editor editor = getActivity()
				.getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		// commit() writes synchronously and returns whether it succeeded.
		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook) {

		SharedPreferences sharedPreferences = getActivity()
				.getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
		// With nothing saved, the token is null and the expiry 0, and the session reads as
		// invalid.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();

	}

	public void logKeyHashes() {
		try {
			// Reads the signing certificates of the PACKAGE constant, not of getActivity's own
			// package name.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(PACKAGE, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// The Base64.DEFAULT output ends with a newline.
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
	public void loginAndPostToWall() {
		// FORCE_DIALOG_AUTH requests the login dialog, asking for the PERMISSIONS array.
		facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
				new LoginDialogListener());
	}
	public void postToWall() {
		// The text includes footer and link, and is built on the UI thread before the task starts.
		new PostAsyncTask().execute(new String[] { prepareStringToShare(true, true) });
	}
	public void showToast(final String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	class LoginDialogListener implements Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Saving before posting lets the next click find a valid session and skip login.
			saveCredentials(facebook);
			postToWall();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			showToast("Authentication with Facebook failed!");
		}

		@Override
		public void onError(DialogError error) {
			showToast("Authentication with Facebook failed!");
		}

		@Override
		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
		}
	}
	/**
	 * Posts in the background: with a photo path, it downloads the image and uploads it to
	 * me/photos with the text; without one, it posts the text to me/feed.
	 */
	class PostAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			if (eEktanyItem.getPhoto() != null && !eEktanyItem.getPhoto().equals("")) {
				Bundle parameters = new Bundle();
				parameters.putString("message", params[0]);

				Bitmap bi = null;
				try {
					// A blocking download, allowed here because doInBackground runs off the UI
					// thread; any failure leaves bi null.
					bi = BitmapFactory.decodeStream((InputStream) new URL("https://content.example/" + eEktanyItem.getPhoto()).getContent());
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A null result reaches onPostExecute, which shows the fb_error message.
				if (bi == null)
					return null;

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is re-encoded as JPEG at quality 100 into the bytes sent as
				// "picture".
				bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] data = baos.toByteArray();
				parameters.putByteArray("picture", data);

				try {
					// The result of this "me" request is discarded; only the POST response is
					// returned.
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
				parameters.putString("message", params[0]);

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
			// Reached only after a request threw, so onPostExecute shows the error message.
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (isAdded())
				showToast("failed to post to wall!");
		}

		@Override
		protected void onPostExecute(String result) {
			// The task can finish after the fragment is detached, when getResources() and the
			// toast's context are not usable.
			if (!isAdded())
				return;

			// A null, empty or "false" response counts as failure.
			if (result == null || result.equals("") || result.equals("false")) {
				showToast(getResources().getString(R.string.fb_error));

			} else
				showToast(getResources().getString(R.string.fb_share_done));
		}

	}
	/**
	 * Picasso target that sizes the image view for the screen before showing the bitmap.
	 */
	public class MyTargetClass implements Target{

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
		public void showImage(Bitmap bitmap) {

			// Height over width, so the image keeps its aspect; an 800 by 600 bitmap gives 0.75.
			float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
			
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ektanyImageView.getLayoutParams();
			String xdpi = Utils.getDisplayMetrics(getActivity());

			// Widths are fixed pixel values per size and density; a normal screen of another density
			// gets 234 dp. An undefined size keeps the previous imageWidth and imageHeight, which
			// start at 0.
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				//small
				//Check the density
				if(xdpi.equals("ldpi")) {
					imageWidth = 190f;
					imageHeight = imageWidth * ratio;
					
				} else {
					
					imageWidth = 224.9f;
					imageHeight = imageWidth * ratio;

				}

			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				
				//normal
				
				if (xdpi.equals("ldpi")) {
					imageWidth = 175.5f;
					imageHeight = imageWidth * ratio;
				} else if (xdpi.equals("mdpi")) {
					imageWidth = 290f;
					imageHeight = imageWidth * ratio;
					
				}

				else if (xdpi.equals("hdpi")) {
					// For example, a normal hdpi screen with ratio 0.75 gets 450 by 337.5, cut to
					// 337 below.
					imageWidth = 450f;
					imageHeight = imageWidth * ratio;
				}

				else if (xdpi.equals("xhdpi")) {
					imageWidth = 560f;
					imageHeight = imageWidth * ratio;
				} else if (xdpi.equals("xxhdpi")) {
					imageWidth = 702f;
					imageHeight = imageWidth * ratio;
				} else {
					// 234 dp converted to pixels; a density of 2.0 gives 468.
					imageWidth = 234f * ektanyImageView.getResources().getDisplayMetrics().density;
					imageHeight = imageWidth * ratio;
				}

			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {

				if(xdpi.equals("hdpi")) {
					imageWidth = 480f;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = 476f;
					imageHeight = imageWidth * ratio;
				}
				
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

				if(xdpi.equals("xhdpi")) {
					imageWidth = 960f;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = 624f;
					imageHeight = imageWidth * ratio;
				}
			}

			// The int casts drop the fraction.
			params.height = (int) imageHeight;
			params.width = (int) imageWidth;
			

			// Setting the params again makes the view apply the new size before the bitmap is
			// shown.
			ektanyImageView.setLayoutParams(params);
			ektanyImageView.setImageBitmap(bitmap);
		

		}
	}
}
