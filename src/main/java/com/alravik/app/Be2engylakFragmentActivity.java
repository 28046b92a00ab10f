/*
 * Shows one study as a four-page swipeable pager with a title line above it, and lets the user
 * copy it or share it by WhatsApp, a general share, or a Facebook post. onCreateView builds the
 * view and takes the study from App if one is held there. Otherwise it fetches a JSON array from
 * the server, replaces the local database rows with it, and reads back today's row or the last
 * row; with no connection or a failed request it reads the database directly. Fill_pager attaches
 * the adapter and dot indicator, and scrolling keeps _position and the title in step with the page
 * type. The share paths build their text through prepareStringToShare, which also sets
 * shareImageOnly for PostAsyncTask, while Share_Task lets onResume skip one pager rebuild.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.adapters.Be2engylakFragmentAdapter;
import com.valrilin.app.model.Eshba3B2engelkDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Eshba3B2engelkItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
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

public class Be2engylakFragmentActivity extends Fragment {

	/**
	 * Name of the SharedPreferences file where saveCredentials writes the Facebook token and
	 * expiry and restoreCredentials reads them back.
	 */
	public static final String FACEBOOK_PREFS = "facebook-credentials";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	/**
	 * Permissions asked for at each login in loginAndPostToWall.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_actions", "user_photos" };

	/**
	 * Package whose signing certificates logKeyHashes digests and logs.
	 */
	private static final String PACKAGE = "com.valrilin.alravik";

	private Facebook facebook;
	/**
	 * Written on the UI thread by prepareStringToShare when not copying, and read by PostAsyncTask
	 * on its worker thread to choose a photo post over a feed post.
	 */
	private boolean shareImageOnly = false;

	/**
	 * Last page index reported by onPageScrolled; copy, share and zoom read it to decide which
	 * page type is showing.
	 */
	int _position = 0;

	/**
	 * Set before a share leaves the screen and on every pause; onResume takes it to skip one
	 * Fill_pager call, then clears it.
	 */
	boolean Share_Task = false;

	private LinearLayout shareLayout;
	private TextView title;

	private String currentDateandTime;
	private Eshba3B2engelkItem b2engelkItem;
	private List<Eshba3B2engelkItem> b2engelkList; 
	private Eshba3B2engelkDataSource b2engelkService;

	PageIndicator mIndicator;
	private ViewPager mPager;
	private Be2engylakFragmentAdapter mAdapter;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without this call, onPrepareOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		setContent(inflater, container);
		// init looks views up in rootView, so setContent has to run first.
		init();

		// App keeps the selected study between screens; when one is held, nothing is loaded.
		if (App.getSelectedB2engelkItem() != null) {

			b2engelkItem = App.getSelectedB2engelkItem();
			App.setSelectedB2engelkItem(b2engelkItem);
			Fill_pager();

		} else {

			// Offline goes straight to the cached rows, which may show a toast if the database is
			// empty.
			if (Utils.isConnectionOn(getActivity())) {
				getDataFromServer();
			} else {
				getDataFromDataBase();
			}
		}
		// These only attach click listeners; mAdapter and b2engelkItem are read when a button is
		// pressed, not now.
		copyButtonAction();
		facebookBtnAction();
		whatsappButtonAction();
		shareallButtonAction();

		return rootView;
	}

	/**
	 * Prepare the Screen's standard options menu to be displayed. This is
	 * called right before the menu is shown, every time it is shown. You can
	 * use this method to efficiently enable/disable items or otherwise
	 * dynamically modify the contents.
	 * 
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// findItem returns null for an id the menu lacks, so the inflated menu has to contain all
		// three ids.
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_refresh).setVisible(true).setEnabled(true);
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the caller adds the returned view to the container.
		rootView = inflater.inflate(R.layout.be2engylakfragment, container, false);
	}

	private void init() {
		shareLayout = (LinearLayout) rootView.findViewById(R.id.share_header);
		title = (TextView) rootView.findViewById(R.id.tv_title);

		// This also restores any stored Facebook token, so a still-valid session needs no login.
		initFacebook();

	}

	public void showShareLayout() {
		shareLayout.setVisibility(View.VISIBLE);
	}

	private void getDataFromServer() {

		RequestQueue queue = Volley.newRequestQueue(getActivity());
		// The user's auth value from App goes into the query string unencoded.
		String url = "https://studies.example/api/bible_studies?access_token=" + App.getUserAuth() + "&filter=1";

		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
		// Not cancelable, so the dialog only goes away through the hide calls in the two
		// listeners.
		pDialog.setCancelable(false);
		pDialog.show();

		JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {

				// Parsing stores the rows and then rebuilds the pager from the database, so the
				// dialog stays up until the screen is filled. A screen already left fills nothing.
				if (isAdded())
					parseAndFillData(response.toString());
				Log.e("response", response.toString());
				pDialog.hide();

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is hidden first, then a detached fragment stops here, because the
				// database fallback needs getActivity and rootView.
				pDialog.hide();
				if (!isAdded())
					return;
				getDataFromDataBase();
			}
		});

		// Add the request to the RequestQueue.
		queue.add(req);

	}

	private void parseAndFillData(String data) {

		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();


		// Gson reads the whole body as an array of items; Arrays.asList wraps that array in a
		// fixed-size list.
		List<Eshba3B2engelkItem> posts = Arrays.asList(gson.fromJson(data, Eshba3B2engelkItem[].class));

		enterDataToDataBase(posts);

	}

	private void enterDataToDataBase(List<Eshba3B2engelkItem> posts) {
		b2engelkService = new Eshba3B2engelkDataSource(getActivity(), "eshba_bengelk");

		b2engelkService.open();
		// Rows from earlier fetches are cleared before this response's rows go in. An empty array
		// leaves the table empty, and the read that follows shows the connection toast.
		b2engelkService.clearAll();
		for (Eshba3B2engelkItem eshba3b2engelkItem : posts) {
			b2engelkService.insert(eshba3b2engelkItem);
		}
		b2engelkService.close();

		// The screen is filled by reading the rows back rather than from posts, so the online and
		// offline paths choose the study the same way.
		getDataFromDataBase();

	}

	@SuppressLint("SimpleDateFormat")
	private void getDataFromDataBase() {

		// The lookup key is today's date in the device's default time zone, in the pattern below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
		// dashes. It has to match the date key that selectOne compares against.
		currentDateandTime = sdf.format(new Date());

		b2engelkService = new Eshba3B2engelkDataSource(getActivity(), "eshba_bengelk");

		b2engelkService.open();
		// A null result means no stored row matches today's date.
		b2engelkItem = b2engelkService.selectOne(currentDateandTime);
		b2engelkService.close();

		if (b2engelkItem != null) {
			App.setSelectedB2engelkItem(b2engelkItem);
		} else {
			b2engelkService.open();
			// Fallback: every stored row is read and the last one is used. With three rows, the
			// row at index 2 becomes the study.
			b2engelkList = new ArrayList<Eshba3B2engelkItem>(Arrays.asList(b2engelkService.selectAll()));
			b2engelkService.close();

			if (b2engelkList != null && b2engelkList.size() != 0) {
				b2engelkItem = b2engelkList.get(b2engelkList.size() - 1);
				if (b2engelkItem != null) {
					App.setSelectedB2engelkItem(b2engelkItem);
				} else {
					Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
				}
			} else {
				Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
			}
		}

		// The pager is built even when nothing was found; the title listener then returns early
		// because b2engelkItem is null.
		Fill_pager();
	}

	private void Fill_pager() {
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		// A new adapter is created on each call, backed by the activity's fragment manager, so the
		// page fragments live outside this view (see onDestroyView).
		mAdapter = new Be2engylakFragmentAdapter(getFragmentManager());
		mPager.setAdapter(mAdapter);

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				_position = position;
				// With no study found there is no title to show.
				if (b2engelkItem == null)
					return;

				// The title follows the page type: header, content and training pages show their
				// own titles, and any other page shows the Save string.
				if (mAdapter.getItem(position) instanceof Be2engylakHeaderFragment) {
					title.setText(b2engelkItem.getTitleHeader());
				} else if (mAdapter.getItem(position) instanceof Be2engylakContentFragment) {
					title.setText(b2engelkItem.getTitleContent());
				}  else if (mAdapter.getItem(position) instanceof Be2engylakTrainingFragment) {
					title.setText(b2engelkItem.getTitleTraning());
				} else {
					title.setText(getString(R.string.Save));
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {

			}
		});

		CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
		mIndicator = indicator;
		indicator.setViewPager(mPager);
		// Density turns dp into pixels. On a density 2.0 screen the dot radius is 10 px and the
		// stroke is 4 px.
		final float density = getResources().getDisplayMetrics().density;
		indicator.setBackgroundColor(Color.TRANSPARENT);
		indicator.setRadius(5 * density);
		indicator.setPageColor(Color.GRAY);
		indicator.setFillColor(Color.WHITE);
		indicator.setStrokeColor(Color.BLACK);
		indicator.setStrokeWidth(2 * density);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Every pause sets the flag, so the next onResume keeps the existing pager instead of
		// rebuilding it.
		Share_Task = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pages sit in the activity's fragment manager, outside this view: they leave with the
		// screen, else the pager built when it returns finds them by tag still in the old pager.
		if (isRemoving()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Indices 0 to 3 cover the four pages. Each tag is built as "android:switcher:" plus
			// the pager id, a colon and the index.
			for (int i = 0; i < 4; i++) {
				Fragment page = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
				if (page != null)
					transaction.remove(page);
			}
			// The removal may run after the activity has saved its state, which a plain commit
			// would not allow.
			transaction.commitAllowingStateLoss();
		}
	}

	public void copyButtonAction() {
		ImageView copyShareBtnAction = (ImageView) rootView.findViewById(R.id.copyButtonAction);
		copyShareBtnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copying passes fromCopy true with no footer or link; on the last page the copied
				// text is all three sections joined.
				Utils.copyToClipboard(getActivity(), prepareStringToShare(false, false, true));
			}
		});
	}

	public void whatsappButtonAction() {
		ImageView whatsappButtonAction = (ImageView) rootView.findViewById(R.id.whatsappButtonAction);
		whatsappButtonAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkIfConnectionOn(getActivity())) {
					// Set before the share intent opens, so that coming back does not rebuild the
					// pager.
					Share_Task = true;

					if (mAdapter.getItem(_position) instanceof Be2engylakHeaderFragment) {
						Utils.shareUsingWhatsApp(prepareStringToShare(true, true, false), getActivity(), null);
					} else if (mAdapter.getItem(_position) instanceof Be2engylakContentFragment) {
						Utils.shareUsingWhatsApp(prepareStringToShare(true, true, false), getActivity(), null);
					} else if (mAdapter.getItem(_position) instanceof Be2engylakTrainingFragment) {
						Utils.shareUsingWhatsApp(prepareStringToShare(true, true, false), getActivity(), null);
					} else {
						// Only a page that is none of the three known types sends an image, by URL
						// from getEhfazImage; the other pages pass null.
						Utils.shareUsingWhatsApp(prepareStringToShare(true, true, false), getActivity(),
								"http://studies.example/" + b2engelkItem.getEhfazImage());
					}
				}
			}
		});
	}

	public void shareallButtonAction() {
		ImageView shareallButtonAction = (ImageView) rootView.findViewById(R.id.shareallButtonAction);
		shareallButtonAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkIfConnectionOn(getActivity())) {
					Share_Task = true;

					if (mAdapter.getItem(_position) instanceof Be2engylakHeaderFragment) {
						Utils.shareAll(prepareStringToShare(true, true, false), getActivity(), null);
					} else if (mAdapter.getItem(_position) instanceof Be2engylakContentFragment) {
						Utils.shareAll(prepareStringToShare(true, true, false), getActivity(), null);
					} else if (mAdapter.getItem(_position) instanceof Be2engylakTrainingFragment) {
						Utils.shareAll(prepareStringToShare(true, true, false), getActivity(), null);
					} else {
						// Same choice as the WhatsApp button, through Utils.shareAll instead.
						Utils.shareAll(prepareStringToShare(true, true, false), getActivity(),
								"http://studies.example/" + b2engelkItem.getEhfazImage());
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 deletes a local file named after the last segment of the image URL. For
		// example, an image value "img/a.jpg" gives "/mnt/sdcard/a.jpg".
		if (requestCode == 1) {
			String imgPath = "http://studies.example/" + b2engelkItem.getEhfazImage();
			File file = new File("/mnt/sdcard/" + imgPath.substring(imgPath.lastIndexOf("/") + 1));
			if (file.exists()) {
				file.delete();
			}
		}

	}

	public void refreshBtnAction() {
		// Opens the history list and adds the change to the back stack, so Back returns to this
		// screen.
		Be2engylakListHistoryActivity newFragment = new Be2engylakListHistoryActivity();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Picks up whatever study App holds now and rebuilds the pager with it, unless a share or
		// pause set Share_Task.
		if (App.getSelectedB2engelkItem() != null) {

			b2engelkItem = App.getSelectedB2engelkItem();
			App.setSelectedB2engelkItem(b2engelkItem);
			if (!Share_Task)
				Fill_pager();
			else
				Share_Task = false;
		}

		// The root view has to be focusable and hold focus to receive key events through the
		// listener below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP means one Back press runs this once.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

					SharedPreferences sp = getActivity().getSharedPreferences("text_size", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					// Stored text sizes for title and content are reset to 0.
					ed.putFloat("title", 0);
					ed.putFloat("content", 0);
					ed.commit();
					// Clearing the selection makes the next visit load the study again.
					App.setSelectedB2engelkItem(null);
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					Fragment fragment = new MainActivity();
					fragmentTransaction.replace(R.id.frame_container, fragment);
					fragmentTransaction.commit();
					// After MainActivity replaces this screen, the whole back stack is popped so
					// Back cannot return here.
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					return true;
				}

				return false;
			}
		});
	}

	public void facebookBtnAction() {

		ImageView facebookBtnAction = (ImageView) rootView.findViewById(R.id.facebookBtnAction);
		facebookBtnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkIfConnectionOn(getActivity())) {
					// The share header is hidden before either login or posting.
					shareLayout.setVisibility(View.GONE);
					// A stored, unexpired token skips the login dialog.
					if (!facebook.isSessionValid()) {
						loginAndPostToWall();
					} else {
						postToWall();
					}
				}
			}
		});

	}

	/**
	 * Builds the text for the current page. For sharing, the last page yields only its own title
	 * and sets shareImageOnly so PostAsyncTask posts a photo, and the other pages clear it; any
	 * exception yields an empty string.
	 */
	private String prepareStringToShare(boolean addFooter, boolean addlink, boolean fromCopy) {
		String stringToShare = "";

		try {
			// The header is hidden on every call, copying included.
			shareLayout.setVisibility(View.GONE); // hide the share headers
			// buttons

			if (App.getSelectedB2engelkItem() != null) {

				b2engelkItem = App.getSelectedB2engelkItem();

				if (fromCopy) {
					if (mAdapter.getItem(_position) instanceof Be2engylakHeaderFragment) {
						stringToShare = b2engelkItem.getTitleHeader() + "\n" + b2engelkItem.getContentHeader() + "\n";
					} else if (mAdapter.getItem(_position) instanceof Be2engylakContentFragment) {
						stringToShare = b2engelkItem.getTitleContent() + "\n" + b2engelkItem.getContentContent() + "\n";
					} else if (mAdapter.getItem(_position) instanceof Be2engylakTrainingFragment) {
						stringToShare = b2engelkItem.getTitleTraning() + "\n" + b2engelkItem.getContentTraning();
					} else {
						stringToShare = b2engelkItem.getTitleHeader() + "\n" + b2engelkItem.getContentHeader() + "\n" + b2engelkItem.getTitleContent() + "\n"
								+ b2engelkItem.getContentContent() + "\n" + b2engelkItem.getTitleTraning() + "\n" + b2engelkItem.getContentTraning();
					}

				} else {
					// Each share call resets the flag, so only a page other than the three known
					// types posts a photo.
					shareImageOnly = false;
					if (mAdapter.getItem(_position) instanceof Be2engylakHeaderFragment) {
						stringToShare = b2engelkItem.getTitleHeader() + "\n" + b2engelkItem.getContentHeader() + "\n";
					} else if (mAdapter.getItem(_position) instanceof Be2engylakContentFragment) {
						stringToShare = b2engelkItem.getTitleContent() + "\n" + b2engelkItem.getContentContent() + "\n";
					} else if (mAdapter.getItem(_position) instanceof Be2engylakTrainingFragment) {
						stringToShare = b2engelkItem.getTitleTraning() + "\n" + b2engelkItem.getContentTraning();
					} else {
						shareImageOnly = true;
						stringToShare = b2engelkItem.getEhfazTitle() + "\n";
					}
				}

				if (addFooter) {
					// Utils.makeItToShare adds the footer, and addlink is passed through to it.
					stringToShare = Utils.makeItToShare(stringToShare, addlink);
				}

			}

		} catch (Exception e) {
			// Any exception gives an empty string; for example, a click before Fill_pager has
			// created mAdapter.
			stringToShare = "";
		}

		return stringToShare;

	}

	/**
	 * Index of the current pager page, looked up by the tag the pager adapter
	 * gives its fragments, or -1 if that page is not attached.
	 */
	private int getCurrentBe2engylakFragment() {
		// The tag number here is fixed in the code and is not taken from R.id.pager.
		Fragment page = getActivity().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:2131624170:" + mPager.getCurrentItem());

		// Indices 0 to 3 come back only when a fragment with that tag exists; any other index also
		// gives -1.
		if (mPager.getCurrentItem() == 0 && page != null) {
			return 0;
		} else if (mPager.getCurrentItem() == 1 && page != null) {
			return 1;
		} else if (mPager.getCurrentItem() == 2 && page != null) {
			return 2;
		} else if (mPager.getCurrentItem() == 3 && page != null) {
			return 3;
		}

		return -1;
	}

	
	/**
	 *  zoomIn the text Size
	 */
	public void zoomInButtonAction() {
		// frag is null when the adapter has no fragment registered for the current page; then only
		// the title text changes.
		Fragment frag = this.mAdapter.getRegisteredFragment(this.mPager.getCurrentItem());

		Log.e("CurrentItem", "" + mPager.getCurrentItem());

		if (mAdapter.getItem(_position) instanceof Be2engylakHeaderFragment && frag != null) {
			((Be2engylakHeaderFragment) frag).zoomIn();
		}

		if (mAdapter.getItem(_position) instanceof Be2engylakContentFragment && frag != null) {

			((Be2engylakContentFragment) frag).zoomIn();
		}

		if (mAdapter.getItem(_position) instanceof Be2engylakTrainingFragment && frag != null) {

			((Be2engylakTrainingFragment) frag).zoomIn();
		}

		// getTextSize returns pixels, so each press adds 1 px; for example, 48 px becomes 49 px.
		float pixels = title.getTextSize();
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels + 1);

	}

	/**
	 *  zoomOut the text Size
	 */
	public void zoomOutButtonAction() {
		Fragment frag = this.mAdapter.getRegisteredFragment(this.mPager.getCurrentItem());
		
		if (mAdapter.getItem(_position) instanceof Be2engylakHeaderFragment && frag != null) {
			((Be2engylakHeaderFragment) frag).zoomOut();
		}

		if (mAdapter.getItem(_position) instanceof Be2engylakContentFragment && frag != null) {

			((Be2engylakContentFragment) frag).zoomOut();
		}

		if (mAdapter.getItem(_position) instanceof Be2engylakTrainingFragment && frag != null) {

			((Be2engylakTrainingFragment) frag).zoomOut();
		}

		float pixels = title.getTextSize();
		// Each press takes 1 px off, with no lower bound checked here.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels - 1);

	}

	private void initFacebook() {

		// Only logs the signing-key hashes; the Facebook client does not depend on it.
		logKeyHashes();

		facebook = new Facebook(getResources().getString(R.string.facebook_app_id_new));
		// A restored, unexpired token makes isSessionValid true without a login.
		restoreCredentials(facebook);
	}

	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getActivity().getApplicationContext().getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getActivity().getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
		// If nothing is stored, the token is null and the expiry is 0.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	public void logKeyHashes() {

		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(PACKAGE,
					PackageManager.GET_SIGNATURES);
			// One Base64 digest is logged for each signing certificate.
			for (Signature signature : info.signatures) {
				// "SHA" gives a 20-byte SHA-1 digest; Base64.DEFAULT makes the log line
				// 28 characters plus a trailing newline.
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

	public void loginAndPostToWall() {
		// LoginDialogListener receives the result; on success it saves the token before posting,
		// so later clicks skip login.
		facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
	}

	public void postToWall() {
		// The text is built here on the UI thread, which also sets shareImageOnly before the task
		// reads it.
		new PostAsyncTask()
				.execute(prepareStringToShare(true, true, false));

	}

	/**
	 * Login callbacks: success saves the token and posts; failure or cancel only shows a toast.
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			postToWall();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			Utils.showToast(getActivity(), "Authentication with Facebook failed!");
		}

		@Override
		public void onError(DialogError error) {
			Utils.showToast(getActivity(), "Authentication with Facebook failed!");
		}

		@Override
		public void onCancel() {
			Utils.showToast(getActivity(), "Authentication with Facebook cancelled!");
		}
	}

	/**
	 * Posts to Facebook off the UI thread. It returns the response text, or null when the image
	 * cannot be loaded or a request throws.
	 */
	class PostAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Bundle parameters = new Bundle();

			if (shareImageOnly) {

				parameters.putString("message", params[0]);

				Bitmap bi = null;
				URL newurl;
				try {
					// The image is downloaded on the worker thread; a bad URL or I/O failure
					// leaves bi null.
					newurl = new URL("http://studies.example/" + b2engelkItem.getEhfazImage());
					bi = BitmapFactory.decodeStream((InputStream) newurl.getContent());
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// the image could not be loaded, report the post as failed
				if (bi == null) {
					return null;
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The download is re-encoded as JPEG at quality 100 and sent as the picture bytes.
				bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] data = baos.toByteArray();

				parameters.putByteArray("picture", data);

				try {
					String response = facebook.request("me");
					response = facebook.request("me/photos", parameters, "POST");

					Log.d("Tests", "got response: " + response);
					return response;

				} catch (Exception e) {
					// Toasts need the UI thread: onProgressUpdate shows it.
					publishProgress();
					e.printStackTrace();
				}

			} else {
				parameters.putString("message", params[0]);

				try {
					String response = facebook.request("me");
					response = facebook.request("me/feed", parameters, "POST");

					Log.d("Tests", "got response: " + response);
					return response;

				} catch (Exception e) {
					// Toasts need the UI thread: onProgressUpdate shows it.
					publishProgress();
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (isAdded())
				Utils.showToast(getActivity(), "failed to post to wall!");
		}

		@Override
		protected void onPostExecute(String response) {
			// A null, empty or "false" response counts as a failure; anything else shows the
			// success message.
			if (response == null || response.equals("") || response.equals("false")) {

				Utils.showToast(getActivity(), getResources().getString(R.string.fb_error));
				return;
			}
			Utils.showToast(getActivity(), getResources().getString(R.string.fb_share_done));
		}
	}
}
