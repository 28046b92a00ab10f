/*
 * Shows one listen item's title and body, with options to share it, copy it, post it to the
 * Facebook wall, and play its audio. onCreateView uses the item already selected in App if there
 * is one. Otherwise it fetches the list from the server, which replaces the local Esma3DataSource
 * table and is then read back; when offline, or when the request fails, it reads the table
 * directly. The current item lives in esma3Item, which the share, copy and play handlers all read.
 * Audio first resolves a SoundCloud stream URL and caches it in soundStreamUrl, and a single
 * MediaPlayer is then paused, resumed, or released on back and refresh.
 */
package com.alravik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.Esma3DataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Esma3Item;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own MediaPlayer prepared and completion listener, so the one player it creates
 * starts itself and rewinds itself through the callbacks below.
 */
public class Esma3Activity extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private TextView titleTextView;
	private TextView contentTextView;
	View rootView;
	private int screenSize ;
	private Esma3DataSource esma3Service;
	/**
	 * Item currently shown; it stays null until a selection, server load or database load supplies
	 * one, and every handler that reads it must allow for that.
	 */
	private Esma3Item esma3Item;
	private ArrayList<Esma3Item> esma3List;

	/**
	 * Created lazily in playSound and kept across pauses so playback resumes in place; back and
	 * refresh stop it, release it and set it to null.
	 */
	private MediaPlayer mMediaPlayer;
	private ImageView urlImageView;
	/**
	 * Null until a resolve succeeds; once set, taps on the song image toggle playback directly
	 * instead of resolving again.
	 */
	private String soundStreamUrl ;
	private Facebook facebook;
	private LinearLayout shareLayout;
	private static final String EXPIRES = "expires_in";
	private static final String TOKEN = "access_token";
	private static final String PACKAGE = "com.valrilin.alravik";
	private static final String[] PERMISSIONS = new String[] { "publish_actions"};
	/**
	 * Name of the private SharedPreferences file that keeps the Facebook token and expiry under
	 * the TOKEN and EXPIRES keys.
	 */
	public static final String FACEBOOK_PREFS = "facebook-credentials";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		// The mask keeps only the screen size class bits of screenLayout and drops the other
		// layout flags.
		screenSize=getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK;
		setHasOptionsMenu(true);
		// Must run before init, because init and every button setup below look up their views in
		// rootView.
		setContent(inflater, container);
		init();
		
		// A selection made elsewhere takes priority and skips both the network and the database;
		// the back handlers clear it so the next visit loads fresh data.
		if (App.getSelectedEsma3Item() != null){
			esma3Item = App.getSelectedEsma3Item();
			setContentValues(esma3Item);
		}
		else{
			// get data from server or database
			if (Utils.isConnectionOn(getActivity()))
				getDataFromServer();
			else{
				try {
					getDataFromDataBase();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Section: Button actions
		copyButtonAction();
		// Each setup below attaches a click listener to a view in rootView, so all of them depend
		// on setContent having run.
		whatsappButtonAction();
		shareallButtonAction();
		facebookBtnAction();
		goToUrlButtonAction();
		backBtnAction();
		return rootView;
	}
	
	
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		// Zoom and refresh are enabled for this screen; zoomInButtonAction, zoomOutButtonAction
		// and refreshBtnAction are the public entry points those items lead to.
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);	
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_refresh).setVisible(true).setEnabled(true);
	}
	

	
	private void init(){
		shareLayout= (LinearLayout) rootView.findViewById(R.id.share_header);
		titleTextView=(TextView) rootView.findViewById(R.id.tv_title);
		contentTextView=(TextView) rootView.findViewById(R.id.tv_content);
		urlImageView=(ImageView) rootView.findViewById(R.id.iv_song);	
		// A long press reveals the share header, and prepareStringToShare hides it again whenever
		// text is built for a share or copy.
		contentTextView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v){
				shareLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
		// Creates the facebook field that the Facebook button's click handler reads, so it must
		// run before any click can reach that handler.
		initFacebook();
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// The view must be focusable and focused, or its key listener never receives the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event){
				boolean retVal=false;
				// Only the key-up event is handled, so one press acts once; the down event falls
				// through with false.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
				        App.setSelectedEsma3Item(null);
				        if(mMediaPlayer != null){
				        	mMediaPlayer.stop();
				        	mMediaPlayer.release();
				        	mMediaPlayer = null;
				        }
				        // Pops this fragment when the back stack has entries; otherwise the whole
				        // activity finishes.
				        if(getFragmentManager().getBackStackEntryCount() > 0)
				        	getFragmentManager().popBackStack();
				        else getActivity().finish();
				        retVal= true;
				    }

				}
					return retVal;
			}
        });
	}


	private void getDataFromServer(){
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		// The user auth token from App is passed as a query parameter.
		String url="https://api-host.example/api/listens?access_token="+App.getUserAuth()+"&filter=1";
		final ProgressDialog pDialog  = new ProgressDialog(getActivity());
	    pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
	    // The dialog cannot be dismissed by the user; both the response listener and the error
	    // listener hide it.
	    pDialog.setCancelable(false);
	    pDialog.show();
		
		JsonArrayRequest req = new JsonArrayRequest(url, 
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// A screen the user has already left fills nothing.
						try {
							if (isAdded())
								parseAndFillData(response.toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The dialog is hidden even when parsing threw, because the exception is
						// caught above.
						pDialog.hide();
				}
			}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
						if (!isAdded())
							return;
						try {
							// Falls back to whatever rows the last successful fetch stored.
							getDataFromDataBase();
						} catch (ParseException e) { e.printStackTrace(); }
		           } 
		    } );
		queue.add(req);
	}
	

	private void parseAndFillData(String data) throws ParseException{
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		// Gson maps the JSON array straight onto Esma3Item fields; Arrays.asList then wraps the
		// array in a fixed-size list.
		Esma3Item[] posts=gson.fromJson(data,Esma3Item[].class);
		List<Esma3Item> postItemList= Arrays.asList(posts);
		// Enter Data to database
		enterDataToDataBase(postItemList);
		
	}
	
	// Save Remote JSON Server data to SQLite DataBase
		private void enterDataToDataBase(List<Esma3Item> data) throws ParseException{
			// The table is replaced wholesale, cleared and then filled one item at a time, so it
			// mirrors only the latest server reply; it is then read back, so the online and
			// offline paths pick the item the same way.
			esma3Service=new Esma3DataSource(getActivity(), "esmaa");
			esma3Service.open();
			esma3Service.clearAll();
			for (Esma3Item esma3Item : data) {
				esma3Service.insert(esma3Item);
			}
			esma3Service.close();
			getDataFromDataBase();
		}
		
		// get Data From DataBase and set its content values in fields
		private void getDataFromDataBase() throws ParseException{
			esma3Service=new Esma3DataSource(getActivity(), "esmaa");
			esma3Service.open();
			esma3List = new ArrayList<Esma3Item>(Arrays.asList(esma3Service.selectAll()));
			esma3Service.close();
			if(esma3List == null || esma3List.size()==0)
				showToast(getResources().getString(R.string.check_internet_connection));
			else{
				for (Esma3Item item : esma3List) {
					// Picks the first row for which Utils.compareDate accepts its publish and
					// remove dates. For example, with three rows where only the second and third
					// pass, the second row is shown.
					if(Utils.compareDate(item.getPublishDate(), item.getRemoveDate())){
						esma3Item=item;
						setContentValues(esma3Item);
						break;
					}
				}
			}
			// When no row passes the date check, the last row is shown instead; with three rows
			// and none passing, index 2 is shown. If esma3Item was already set by an earlier load,
			// this fallback is skipped.
			if (esma3Item ==null && esma3List != null && esma3List.size()!=0){	
				if(esma3List.get(esma3List.size()-1) != null){
					esma3Item = esma3List.get(esma3List.size()-1);
					setContentValues(esma3Item);
				}
				else
					showToast(getResources().getString(R.string.check_internet_connection));
			}
		}
	
	private void setContent(LayoutInflater inflater, ViewGroup container){
		Utils.getDisplayMetrics(getActivity());
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView =inflater.inflate(R.layout.esmaa_activity, container,false);
	}

	// Request for zoom in operation on scroll view
	public void zoomInButtonAction(){
		Utils.zoomIn(titleTextView, contentTextView);
	}
	
	// Request for zoom out operation on scroll view
	public void zoomOutButtonAction(){
		Utils.zoomOut(titleTextView, contentTextView);	
	}
	
	// copyButton action Listener
	public void copyButtonAction(){
		ImageView copyButton=(ImageView)rootView.findViewById(R.id.copyButtonAction);
		
		
		copyButton.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View arg0) {
				// No footer and no link, so the clipboard gets only the title, body and URL.
				Utils.copyToClipboard(getActivity(), prepareStringToShare(false,false));
            }
        });
	}
	
	// whatsappButton action Listener
	public void whatsappButtonAction(){
		ImageView whatsappButton=(ImageView)rootView.findViewById(R.id.whatsappButtonAction);
		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check internet connection on or off
				if(Utils.checkIfConnectionOn(getActivity()))
					Utils.shareUsingWhatsApp(prepareStringToShare(true,true),getActivity(),null);
			}
		});
	}
	
	// shareallButton action listener
	public void shareallButtonAction(){
		ImageView shareAllButton=(ImageView)rootView.findViewById(R.id.shareallButtonAction);
		shareAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check Internet connection on or not
				if(Utils.checkIfConnectionOn(getActivity()))
					Utils.shareAll(prepareStringToShare(true,true),getActivity(), null);
			}
		});
	}
	
	// Prepare text to share all social media Platforms
	private String prepareStringToShare(boolean AddFooter,boolean AddLink){
		// Returns an empty string when there is no item or when anything throws. Building the text
		// always hides the share header as a side effect.
		String contentToShare="";
		try {
		shareLayout.setVisibility(View.GONE);
		if(esma3Item != null){
			// The body and URL are joined with no separator. For title "A", body "B" and URL "u",
			// the text is "A\nBu\n".
			contentToShare = esma3Item.getTitle()+"\n"
					+esma3Item.getBody()+esma3Item.getUrl()+"\n";
			// Utils.makeItToShare adds the footer, and AddLink is passed through to it unchanged.
			if(AddFooter)
				contentToShare=Utils.makeItToShare(contentToShare,AddLink);
		}
		}catch (Exception e) {}
		
		return contentToShare;
	}
	private void setContentValues(Esma3Item data){		
		// A null item is ignored, and a failure while setting the text is only printed.
		if(data != null) { 
			try{
				titleTextView.setText(data.getTitle());
				contentTextView.setText(data.getBody());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void goToUrlButtonAction(){
		
		
		// The song image doubles as the play button.
		ImageView goToUrlButton=(ImageView)rootView.findViewById(R.id.iv_song);
		goToUrlButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            
	        	// With no item loaded (offline with an empty table) there is nothing to play.
	        	if(esma3Item == null)
	        		return;
	            // Toggle playback, resolving the stream URL first if needed
	        	Log.e("Test", esma3Item.getUrl());
	        	// There are three cases. With the URL cached and the player playing, the player
	        	// pauses and shows the play icon. With the URL cached and the player not playing,
	        	// it shows the pause icon and resumes or creates the player. With no URL cached,
	        	// it starts a resolve, shows the pause icon and ignores taps until onPrepared
	        	// makes the image clickable again.
	        	if(soundStreamUrl != null){
	        		if(mMediaPlayer != null && mMediaPlayer.isPlaying() ){
	        			mMediaPlayer.pause();

		                setplayImage(false);
	        		}
	        		else{
	        			setPauseImage();
	        			playSound();
	        		}
	        	}
	        	else{
	        		 getSoundStreamUrl(esma3Item.getUrl());
		             setPauseImage();
		             urlImageView.setClickable(false);
	        	}        			
	        }
	    });
	}
	
	private void setplayImage(boolean isError){
		// This changes only the image. An error dims the icon to 70% alpha, and only
		// resetPlayButtonClickable restores full alpha.
		urlImageView.setImageResource(R.drawable.music);
		if(isError){
			urlImageView.setAlpha((float) 0.70);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The player is paused, not released, so a later tap resumes from the same position.
		if(mMediaPlayer != null  && mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();

            setplayImage(false);
		}
	}

	private void setPauseImage(){
		urlImageView.setImageResource(R.drawable.music_pause);
	}
	
	private void getSoundStreamUrl(String url){
		
		
			RequestQueue queue = Volley.newRequestQueue(getActivity());
			String serviceIdUrl1="https://api.soundcloud.com/resolve.json?url=";
			String serviceIdUrl2="&client_id="+getResources().getString(R.string.client_id);
			// The request URL is the resolve endpoint, followed by the item's URL, followed by the
			// client_id taken from resources.
			String fullUrl=serviceIdUrl1+url+serviceIdUrl2;
			
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,fullUrl, null,
			           new Response.Listener<JSONObject>() {
				           @Override
				           public void onResponse(JSONObject response) {
				        	   Log.e("Test","on success sound");
				        	   // A screen the user has already left plays nothing.
				        	   if (!isAdded())
				        		   return;
						           try {
						        	   Log.e("Test", response.getString("stream_url"));
						        	   // Cached here so later taps skip the resolve.
						        	   soundStreamUrl=response.getString("stream_url");
						           } catch (JSONException e) {
						        	   e.printStackTrace();
						        	   // A reply without stream_url fails as a failed resolve does.
						        	   Toast.makeText(getActivity(), getActivity().getString(R.string.sound), Toast.LENGTH_LONG).show();
						        	   setplayImage(true);
						        	   return;
						           }
						           // Applies the same toggle as the click handler; normally no
						           // player exists yet, so playSound creates one.
						           if(mMediaPlayer != null && mMediaPlayer.isPlaying() ){
						        	   mMediaPlayer.pause();
						        	   setplayImage(false);
				        		}
				        		   else{
				        			   setPauseImage();
				        			   playSound();   
				        		   }
				           }
			       }, new Response.ErrorListener() {
			           @Override
			           public void onErrorResponse(VolleyError error) {
			        	   Log.e("Test",error.toString());
			        	   if (!isAdded())
			        		   return;
			        	   Toast.makeText(getActivity(), getActivity().getString(R.string.sound), Toast.LENGTH_LONG).show();
							setplayImage(true);  
			           }
			       }
			       );
			       queue.add(req);
			}
	
	private void playSound(){
		if(mMediaPlayer != null){
			mMediaPlayer.start();
		}else{
			mMediaPlayer = new MediaPlayer();
			String url;
			// A stream URL that contains "secret_token" already has a query string, so client_id
			// is joined with "&"; otherwise "?" starts the query. For example, ".../stream"
			// becomes ".../stream?client_id=X".
			if(soundStreamUrl.contains("secret_token"))
				url=soundStreamUrl+"&client_id="+getResources().getString(R.string.client_id);
			else
				url=soundStreamUrl+"?client_id="+getResources().getString(R.string.client_id);
			// Playback does not start here; it starts in onPrepared once the asynchronous prepare
			// finishes.
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	 
			mMediaPlayer.setOnCompletionListener(this);
			try {
			    mMediaPlayer.setDataSource(url);
			} catch (IllegalArgumentException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
			// Returns at once, and onPrepared fires when the stream is ready.
			mMediaPlayer.prepareAsync();
		}
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		mMediaPlayer.start();	
		// Re-enables the taps that were blocked while the stream URL was being resolved.
		urlImageView.setClickable(true);
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Rewinds and shows the play icon, so the next tap replays from the start through start().
		mMediaPlayer.seekTo(0);
		setplayImage(false);
	}
	
	// backButton action Listener
	public void backBtnAction(){
		// Repeats the back-key handling: it clears the selection, releases the player and pops the
		// back stack or finishes the activity.
		Button backBtn=(Button)rootView.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.setSelectedEsma3Item(null);
				if(mMediaPlayer != null){
		        	mMediaPlayer.stop();
		        	mMediaPlayer.release();
		        	mMediaPlayer = null;
		        }
				if(getFragmentManager().getBackStackEntryCount() > 0)
		        	getFragmentManager().popBackStack();
		        else getActivity().finish();
			}
		});
	}
	public void refreshBtnAction(){
		if(mMediaPlayer != null){
        	mMediaPlayer.stop();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
		// Forgetting the URL makes the next play resolve again.
		soundStreamUrl=null;
		resetPlayButtonClickable();
		// This screen is replaced in frame_container by the history list, and the change is added
		// to the back stack so back returns here.
		Esma3ListHistoryActivity newFragment = new Esma3ListHistoryActivity();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	private void resetPlayButtonClickable(){
		setplayImage(false);
		urlImageView.setAlpha((float) 1);
		urlImageView.setClickable(true);
	}
///////////////////////// Facebook Integration//////////////////////////////
	public void facebookBtnAction(){
		ImageView facebookBtnAction=(ImageView)rootView.findViewById(R.id.facebookBtnAction);
		facebookBtnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{		
				if(Utils.checkIfConnectionOn(getActivity())){
					shareLayout.setVisibility(View.GONE);
					// Without a valid session the user logs in first, and the post happens in
					// LoginDialogListener.onComplete; otherwise the post goes out directly.
					if (!facebook.isSessionValid()) {
			            loginAndPostToWall();
			    } else {
					postToWall();
			    }
				}
			}
		});
	}	
	private void initFacebook(){
		logKeyHashes();
		// Restoring saved credentials lets isSessionValid pass without showing the login dialog
		// again.
		facebook=new Facebook(getResources().getString(R.string.facebook_app_id_new));
		restoreCredentials(facebook);

	}
	
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getActivity().getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getActivity()
				.getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
		// When nothing has been saved, this sets a null token and an expiry of 0; the method
		// returns whether the restored session counts as valid.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}
	/**
	 * Logs the Base64 of a SHA digest for each signing signature of PACKAGE; every failure is only
	 * logged.
	 */
	public void logKeyHashes(){
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(
			        PACKAGE, 
			        PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
			    MessageDigest md = MessageDigest.getInstance("SHA");
			    md.update(signature.toByteArray());
			    Log.e("RS", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e){
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e){
			Log.e("exception", e.toString());
		}
	}
	
	public void loginAndPostToWall() {
			// FORCE_DIALOG_AUTH shows the login dialog, and the listener saves the credentials and
			// posts when login completes.
			facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,  new LoginDialogListener());
	}
	
	public void postToWall() {
		
		// The message includes the footer and link; the network call runs in the background task.
		new PostAsyncTask().execute(prepareStringToShare(true,true));
	
	}
	
	/***********************************************
	 * Login Dialog Listener
	 */
	class LoginDialogListener implements Facebook.DialogListener {
	    public void onComplete(Bundle values) {
	        // The credentials are saved before posting, so the next launch can restore the
	        // session.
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
	/**
	 * Posts the text passed as its only parameter to the user's feed, and returns the raw response
	 * string, or null on failure.
	 */
	class PostAsyncTask extends AsyncTask<String, Integer, String>
	{
		
		@Override
		protected String doInBackground(String... Params) {
			String response=null;
			  Bundle parameters = new Bundle();
	          parameters.putString("message", Params[0]);
	          try {
	              facebook.request("me");
	              // The text goes in the "message" parameter of a POST to me/feed.
	              response = facebook.request("me/feed", parameters,"POST");
	              Log.d("Tests", "got response: " + response);


	          } catch (Exception e) {
	        	 
	              // Toasts need the UI thread: onProgressUpdate shows it.
	              publishProgress();
	              e.printStackTrace();
	          }	
			return response;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Skipped when the fragment is detached, because showToast needs an activity.
			if (isAdded())
				showToast("failed to post to wall!");
		}
		
		@Override
		protected void onPostExecute(String result) {
			  // A screen the user has already left shows nothing.
			  if (!isAdded())
				  return;
			  // A null (after an exception), empty or "false" response counts as failure. After an
			  // exception the user therefore sees both the progress toast and this error toast.
			  if (result == null || result.equals("") || result.equals("false")) {
	                  showToast(getResources().getString(R.string.fb_error));
	              }
	           else {
	                  showToast(getResources().getString(R.string.fb_share_done));

	              }
			
		}
		
		
		
	}
		
		
	/**
	 * Uses getActivity, so callers check isAdded first where the fragment may already be detached.
	 */
	public void showToast(String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}	
}
