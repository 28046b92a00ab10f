/*
 * Shows one ShoufItem as a title, a body and a tappable image that is visible only when the item
 * has a URL, with buttons to copy or share that text. The item comes from App.getSelectedShoufItem
 * when the history list has set one. Otherwise it is fetched from the server when a connection is
 * on, written into the local "shouf" table and read back, or read straight from that table when
 * offline or when the request fails. Reading the table shows the first row that passes
 * Utils.compareDate, else the last row. Facebook posting reuses a token saved in
 * SharedPreferences, logs in first when the session is not valid, and posts on a background task.
 */
package com.alravik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.ShoufDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.ShoufItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class ShoufActivity extends Fragment {


	private TextView titleTextView, contentTextView;
	/**
	 * Item currently shown. While it is null the share text is empty and the image tap does
	 * nothing.
	 */
	private ShoufItem shoufItem;
	View rootView;

	/* DataBaseHeandler */
	private ShoufDataSource shoufService;
	/**
	 * Rows last read from the local table, in the order selectAll returns them.
	 */
	private ArrayList<ShoufItem> shoufList;
	private ImageView urlImageView;
	private LinearLayout shareLayout;
	


	/** Screen Size Test */
	private int screenSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// Without this call onPrepareOptionsMenu is not invoked, so the zoom and refresh items
		// would not appear.
		setHasOptionsMenu(true);

		setContent(inflater, container);
		// Views must be looked up before any content is set. initFacebook runs here so the
		// facebook field exists before the Facebook button can be tapped.
		init();
		// A pick made on the history list takes precedence over both server and table, so
		// returning from that list shows the picked item without a new request.
		if(App.getSelectedShoufItem() != null){
			shoufItem = App.getSelectedShoufItem();
			setContentValues(shoufItem);
		}else{
			if(Utils.isConnectionOn(getActivity())){
			getDataFromServer();
			}else{
				try {
					getDataFromDataBase();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		// Listeners are wired whichever source fills the view. They read shoufItem only when
		// tapped, so an item that arrives later from the server is still used.
		goToUrlButtonAction();
		copyButtonAction();
		facebookBtnAction();
		whatsappButtonAction();
		shareallButtonAction();
		rootView.findViewById(R.id.btn_back).setOnClickListener(this::backBtnAction);
		return rootView;
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Enables the zoom-in, zoom-out and refresh items while this fragment supplies the menu.
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_refresh).setVisible(true).setEnabled(true);

	}
	private void setContent(LayoutInflater inflater, ViewGroup container) {

			rootView = inflater.inflate(R.layout.shouf_activity, container,
					false);
		
	}

	private void init() {
		shareLayout = (LinearLayout)rootView.findViewById(R.id.share_header);
		
		titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
		urlImageView = (ImageView) rootView.findViewById(R.id.iv_song);
		contentTextView = (TextView) rootView.findViewById(R.id.tv_content);
		// A long press reveals the share header; prepareStringToShare and the Facebook button hide
		// it again.
		contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				shareLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
		initFacebook();
	}

	@Override
	public void onResume()
	{
	    super.onResume();

	    // The root view only receives key events while it is focusable and focused, so without
	    // these two calls the back key would not reach the listener below.
	    this.getView().setFocusableInTouchMode(true);
	    this.getView().requestFocus();

	    this.getView().setOnKeyListener( new View.OnKeyListener()
	            {
	        @Override
	        public boolean onKey( View v, int keyCode, KeyEvent event )
	        {
	            if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
	            {
	            	// Clearing the pick makes the next creation of this screen load from the
	            	// server or the table instead of reusing the old item.
	            	App.setSelectedShoufItem(null);
	    			// With an empty back stack this fragment is the first screen, so the whole
	    			// activity closes.
	    			if(getFragmentManager().getBackStackEntryCount()>0){
		        		getFragmentManager().popBackStack();
		        	}else{
		        		getActivity().finish();
		        	}
					
	                return true;
	            }
	            return false;
	        }
	    } );
	}
	
	private void getDataFromServer(){
		// A new queue is built on each call, and the URL carries the user's access token from App.
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		String url = "https://app.example/api/sees?access_token="
				+ App.getUserAuth() + "&filter=1";

		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
		// The user cannot dismiss the dialog, so it stays until one of the two callbacks below
		// hides it.
		pDialog.setCancelable(false);
		pDialog.show();
		  JsonArrayRequest req = new JsonArrayRequest(url,
	                new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                        
	                    	// A ParseException is only logged. The dialog is still hidden below.
	                    	// A screen the user has already left fills nothing.
	                    	try {
								if (isAdded())
									parseAndFillData(response.toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
	                    	pDialog.hide();
	                    	
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	// On any request failure the screen falls back to the rows stored from
	                    	// the last successful response.
	                    	pDialog.hide();
	                    	if (!isAdded())
	                    		return;
	                        try {
								getDataFromDataBase();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
	                    }
	                	
	                });
		  queue.add(req);
		
	}

	
	/**
	 * Gson maps the JSON array text directly to a ShoufItem array, and Arrays.asList wraps that
	 * array as a fixed-size list. An empty array still reaches the table step and clears the
	 * table.
	 */
	private void parseAndFillData(String data) throws ParseException {

		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gsonObject = gsonBuilder.create();
		List<ShoufItem> posts = new ArrayList<ShoufItem>();

		posts = (Arrays.asList(gsonObject.fromJson(data,
				ShoufItem[].class)));
		enterDataToDataBase(posts);

	}

	/**
	 * clearAll runs first, so after a response of three items the table holds exactly those three.
	 * The screen is then filled by reading the table back, so the online and offline paths choose
	 * the item by the same rule.
	 */
	private void enterDataToDataBase(List<ShoufItem> posts) throws ParseException {

		shoufService = new ShoufDataSource(getActivity(),
				"shouf");

		shoufService.open();
		shoufService.clearAll();
		// loop and fill it
		for (ShoufItem p : posts) {
			shoufService.insert(p);
		}
		shoufService.close();
		getDataFromDataBase();

	}

	private void getDataFromDataBase() throws ParseException {
		shoufService = new ShoufDataSource(getActivity(),
				"shouf");

		shoufService.open();
		// selectAll returns an array, which is copied into a modifiable list.
		shoufList = new ArrayList<ShoufItem>(Arrays.asList(shoufService.selectAll()));

		shoufService.close();
		if (shoufList != null && shoufList.size() != 0){
			for(ShoufItem s: shoufList){
				// The first row whose publish and remove dates pass Utils.compareDate is shown,
				// and the loop stops. For rows A, B and C where only B passes, B is shown.
				if(Utils.compareDate(s.getPublishDate(), s.getRemoveDate())){
					shoufItem = s;
					setContentValues(shoufItem);
					break;
				}
			}
		} else {
			// An empty table means no download has ever succeeded, so there is nothing to fall
			// back on.
			showToast(getResources().getString(R.string.check_internet_connection));
		}
		// If no row passes the date test and nothing is shown yet, the last row is used. For rows
		// A, B and C where none passes, C is shown.
		if(shoufItem == null && shoufList != null && shoufList.size() != 0){
			if(shoufList.get(shoufList.size() - 1) != null){
				shoufItem = shoufList.get(shoufList.size() - 1);
				setContentValues(shoufItem);
			}else{
				showToast(getResources().getString(R.string.check_internet_connection));
			}
		}
	}

	/**
	 * Null items are ignored. An exception from a getter or a view is printed, and the remaining
	 * fields are left unset.
	 */
	private void setContentValues(ShoufItem item) {
		if(item != null ){
			try {
		titleTextView.setText(item.getTitle());
		contentTextView.setText(item.getBody());
	
		// A null or empty URL hides the image, and the image tap then does nothing because it
		// checks isShown.
		if(item.getUrl() == null || item.getUrl().equals("")){
			urlImageView.setVisibility(View.GONE);
		}
		if(item.getUrl() != null && !item.getUrl().equals("")){
			urlImageView.setVisibility(View.VISIBLE);
		}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	

	}
	public void zoomInButtonAction(){
		Utils.zoomIn(titleTextView, contentTextView);
	}
	public void zoomOutButtonAction(){
		Utils.zoomOut(titleTextView, contentTextView);
	}
	public void copyButtonAction(){
		 ImageView copyButton = (ImageView) rootView.findViewById(R.id.copyButtonAction);


         copyButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	    	// The copied text has no footer: it is only the title, the body and the URL.
	    	Utils.copyToClipboard(getActivity(), prepareStringToShare(false, false));
	    }
	});
	}
	public void whatsappButtonAction(){
		 ImageView whatsappButton = (ImageView) rootView.findViewById(R.id.whatsappButtonAction);
      whatsappButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
	   // The share call runs only when Utils.checkIfConnectionOn passes; otherwise the tap is
	   // skipped here.
	   if(Utils.checkIfConnectionOn(getActivity())){
	     Utils.shareUsingWhatsApp(prepareStringToShare(true, true), getActivity(), null);
	   }
   }
});
	}
	public void shareallButtonAction(){
		 ImageView shareAllButton = (ImageView) rootView.findViewById(R.id.shareallButtonAction);


        shareAllButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	    	if(Utils.checkIfConnectionOn(getActivity())){
	    	Utils.shareAll(prepareStringToShare(true, true), getActivity(), null);
	    	}
	    }
	});
	}
	/**
	 * For title T, body B and URL U the text is T, a line break, B followed directly by U, and a
	 * line break. With addFooter set, the text and addlink go to Utils.makeItToShare. The method
	 * also hides the share header, and it returns an empty string when no item is shown or when
	 * building the text throws.
	 */
	private String prepareStringToShare(boolean addFooter, boolean addlink){
		try {
			shareLayout.setVisibility(View.GONE);
			if(shoufItem != null){
				String msg = shoufItem.getTitle() + "\n" + shoufItem.getBody()+ shoufItem.getUrl() + "\n";
				if (addFooter) {
					msg = Utils.makeItToShare(msg, addlink);
				}
				return msg;
			}
			
		} catch (Exception e) {
			
		}
		
		 return "";
	}
	public void goToUrlButtonAction(){
		 // The tap target is the same iv_song view that urlImageView holds.
		 ImageView goToUrlButton = (ImageView) rootView.findViewById(R.id.iv_song);


         goToUrlButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	    	// isShown is true only while the image and all its parents are visible, so items
	    	// without a URL never open the video screen. Utils.getVideoIdFromUrl reduces the URL
	    	// to an id, which is passed as the "vid" extra.
	    	if(shoufItem != null && urlImageView.isShown()){
	    	  Intent intent = new Intent(getActivity(), VideoActivity.class);
	    	  intent.putExtra("vid", Utils.getVideoIdFromUrl(shoufItem.getUrl()));
	    	  startActivity(intent);
	    }
	  }
	});
	}
	
	public void backBtnAction(View v) {
		App.setSelectedShoufItem(null);
		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
		else
			getActivity().finish();
	}

	/**
	 * Opens the history list in frame_container and puts this screen on the back stack. Picking a
	 * title there sets the selected item and pops back, so onCreateView runs again and shows that
	 * item.
	 */
	public void refreshBtnAction() {
		
		ShoufListHistoryActivity frag = new ShoufListHistoryActivity();
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(R.id.frame_container, frag);
		trans.addToBackStack(null);
		// Commit the transaction
		trans.commit();
	}
	/* Facebook */

	private Facebook facebook;
	/**
	 * SharedPreferences file that holds the saved Facebook token and expiry under the keys TOKEN
	 * and EXPIRES.
	 */
	public static final String FACEBOOK_PREFS = "facebook-credentials";
	/**
	 * Package whose signing certificates logKeyHashes digests.
	 */
	private static final String PACKAGE = "com.valrilin.alravik";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	/**
	 * Permission requested at login so that the post to me/feed can be made.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_actions" };

	public void facebookBtnAction() {
		 ImageView facebookButton = (ImageView) rootView.findViewById(R.id.facebookBtnAction);

        facebookButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	    	if(Utils.checkIfConnectionOn(getActivity())){
	    	shareLayout.setVisibility(View.GONE);
			// A restored session that is still valid posts at once. Otherwise login runs first,
			// and LoginDialogListener posts after it completes.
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

		facebook = new Facebook(getResources().getString(
				R.string.facebook_app_id_new));
		// Loads any token saved by an earlier login. The click handler checks validity again each
		// time the button is tapped.
		restoreCredentials(facebook);

	}

	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getActivity().getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getActivity()
				.getApplicationContext().getSharedPreferences(FACEBOOK_PREFS,
						Context.MODE_PRIVATE);
		// With nothing saved, the token is null and the expiry is 0.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	// for check Hash Key
	public void logKeyHashes() {
		PackageInfo info;

		try {
			info = getActivity().getPackageManager().getPackageInfo(PACKAGE,
					PackageManager.GET_SIGNATURES);
			// Each signing certificate is hashed with SHA and logged in Base64 under the tag RS.
			// Every failure is logged and swallowed, so setup continues.
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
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
		// The outcome of the login dialog arrives at LoginDialogListener.
		facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
				new LoginDialogListener());

	}

	public void postToWall() {
		// The share text, with footer and link, goes to a background task because the Facebook
		// requests are blocking network calls.
		new PostAsyncTask().execute(prepareStringToShare(true, true));
	}

	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// The new token is saved before posting, so later taps skip the login.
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

	class PostAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			Bundle bundle = new Bundle();
			// The text is sent as the message parameter of a POST to me/feed. The request to me
			// runs first, and its result is discarded.
			bundle.putString("message", params[0]);

			String response = null;
			try {
				facebook.request("me");

				response = facebook.request("me/feed", bundle, "POST");
				Log.d("Tests", "got response: " + response);

			} catch (Exception e) {
				// Toasts need the UI thread: onProgressUpdate shows it.
				publishProgress();
				e.printStackTrace();
			}

			// The result is null when either request threw, and onPostExecute treats null as
			// failure.
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (isAdded())
				showToast("failed to post to wall!");
		}

		@Override
		protected void onPostExecute(String response) {
			// A screen the user has already left shows nothing.
			if (!isAdded())
				return;
			// An empty reply or the text "false" also counts as failure.
			if (response != null && !response.equals("")
					&& !response.equals("false"))
				showToast(getResources().getString(R.string.fb_share_done));
			else
				showToast(getResources().getString(R.string.fb_error));

		}

	}
}
