/*
 * Shows one Eshba3Blm3rfaItem in a fragment (title, content, an optional quote and an optional
 * image) with buttons to copy or share its text. onCreateView builds the views and the Facebook
 * object, then takes the item from App's selection, else from the server when online, else from
 * the local database. The server path replaces every stored row and reads back through
 * getDataFromDataBase, so on that path the screen is filled from the database. belma3refaItem is
 * the state that setContentValues draws and prepareStringToShare reads, so sharing before an item
 * loads yields an empty string. Facebook posting logs in first when no saved session is valid,
 * saves the token, then posts on a background task.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.Eshba3BLm3refaDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Eshba3Blm3rfaItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class Belma3refaActivity extends Fragment {
	private TextView titleTextView;
	private ImageView contentImageView;
	private TextView contentTextView;
	private TextView witnessTextView;
	private Eshba3BLm3refaDataSource blm3rfaService;
	private Eshba3Blm3rfaItem belma3refaItem;
	private List<Eshba3Blm3rfaItem> belma3refaList;
	private Facebook facebook;
	private int screenSize;
	/**
	 * Kept in a field so the Target stays reachable while Picasso loads, since Picasso holds
	 * targets only weakly.
	 */
	MyTargetClass mTarget = new MyTargetClass();
	/**
	 * Shown by a long press on the content text, and hidden again whenever a share string is built
	 * or the Facebook button is pressed.
	 */
	private LinearLayout shareLayout;

	View rootView;
	private String currentDateAndTime;
	
	/**
	 * Requested at Facebook login, which always uses the dialog flow.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_actions", "email" };
	/**
	 * The package looked up by name in logKeyHashes; its signing certificates are hashed there.
	 */
	private static final String PACKAGE = "com.valrilin.alravik";
	/**
	 * Preferences file holding the saved Facebook token under TOKEN and its expiry under EXPIRES.
	 */
	public static final String FACEBOOK_PREFS = "facebook-credentials";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	/**
	 * Text sizes here are in pixels and are written only by the zoom methods; imageWidth and
	 * imageHeight are written only by showImage.
	 */
	private float titleTextSize;
	private float contentTextSize;

	private float imageWidth;

	private float imageHeight;

	private float witnessTextSize;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this the host never calls onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);

		// showImage() compares this value against 1 to 4, so it must stay the masked size class.
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Order matters: init finds views inside rootView, and setContentValues below writes to
		// the views that init binds.
		setContent(inflater,container);
		init();
		// A selected item is shown directly, with no network or database access.
		if(App.getSelectedBelma3refaItem() != null){
			this.belma3refaItem = App.getSelectedBelma3refaItem();
			setContentValues(belma3refaItem);
		}else{
			if(Utils.isConnectionOn(getActivity())){
				getDataFromServer();
			}else{
				getDataFromDataBase();
			}
		}
		
		// These listeners read belma3refaItem when clicked, so they see an item that loads after
		// this point.
		copyButtonAction();
		facebookBtnAction();		
		whatsappButtonAction();
		shareallButtonAction();
		backBtnAction();
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {		 
		// Makes the zoom and refresh items visible and enabled whenever this fragment's menu is
		// prepared.
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);   	    
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_refresh).setVisible(true).setEnabled(true);

	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.belma3refa, container, false);		
	}

	private void init() {
		shareLayout = ((LinearLayout)rootView.findViewById(R.id.share_header));
		titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
		contentImageView = (ImageView) rootView.findViewById(R.id.iv_content);
		contentTextView = (TextView) rootView.findViewById(R.id.tv_content);
		contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				shareLayout.setVisibility(View.VISIBLE);
				// Returning true consumes the long press, so the view's default long-press
				// handling does not run.
				return true;
			}
		});
		witnessTextView = (TextView) rootView.findViewById(R.id.tv_witness);
		initFacebook();
	}

	private void getDataFromServer() {
		// A new queue is created for each call.
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		String url = "https://alravik.example/api/posts?access_token=" + App.getUserAuth()
				+ "&filter=1";
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getText(R.string.loading_wait_msg));
		// The dialog cannot be dismissed by the user; it stays until the response or the error
		// callback.
		pDialog.setCancelable(false);
		pDialog.show();

		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// Parsing runs before hide, so the dialog stays up through the database
						// rewrite and reload.
						parseAndFillData(response.toString());
						pDialog.hide();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
						// On any network error the stored rows are shown instead.
						getDataFromDataBase();						
					}
				});
		// Add the request to the RequestQueue.
		queue.add(req);
	}

	private void parseAndFillData(String response) {
		GsonBuilder gsonBuilder = new GsonBuilder();		
		Gson gsonS = gsonBuilder.create();
		List<Eshba3Blm3rfaItem> lst = new ArrayList<Eshba3Blm3rfaItem>();		
		// Gson maps the JSON array to an Eshba3Blm3rfaItem array, which Arrays.asList wraps as a
		// fixed-size list.
		lst = Arrays.<Eshba3Blm3rfaItem>asList(gsonS.fromJson(response, Eshba3Blm3rfaItem[].class));		
		enterDataToDataBase(lst);
		
	}

	private void enterDataToDataBase(List<Eshba3Blm3rfaItem> lst) {
		blm3rfaService = new Eshba3BLm3refaDataSource(getActivity(),"eshba_blmarefa");		
		blm3rfaService.open();
		// Clearing first makes the table hold just the latest server set; an empty array leaves it
		// empty, and the reload then shows the connection toast.
		blm3rfaService.clearAll();
		for(Eshba3Blm3rfaItem  item:lst){
			blm3rfaService.insert(item);
		}
		blm3rfaService.close();
		getDataFromDataBase();
	}

	@SuppressLint("SimpleDateFormat")
	private void getDataFromDataBase() {
		// Today's date in the device's time zone, formatted as year-month-day, is the key passed
		// to selectOne.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentDateAndTime = sdf.format(new Date());
		blm3rfaService = new Eshba3BLm3refaDataSource(getActivity(),"eshba_blmarefa");
		blm3rfaService.open();
		this.belma3refaItem = blm3rfaService.selectOne(currentDateAndTime);
		blm3rfaService.close();
		if(this.belma3refaItem != null){
			setContentValues(belma3refaItem);			
		}else{
			blm3rfaService.open();
			// When nothing matches today, the last element of selectAll is shown; with 5 rows that
			// is index 4.
			belma3refaList = new ArrayList<Eshba3Blm3rfaItem>(Arrays.asList(blm3rfaService.selectAll()));
			blm3rfaService.close();
			if(belma3refaList!=null && belma3refaList.size()!=0){
				belma3refaItem = belma3refaList.get(belma3refaList.size()-1);
				if(belma3refaItem!=null){
					setContentValues(belma3refaItem);
				}else{
					Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
				}
			}else{
				Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
			}
		}
		
	}

	
	/**
	 * Each part is shown or hidden to match the item; any exception is only printed, so the views
	 * may be left partly filled.
	 */
	private void setContentValues(Eshba3Blm3rfaItem item) {
		if (item!=null) {
			try {
				// The two ifs are complementary: a null or empty quote hides the witness view, any
				// other quote shows it.
				if (item.getQuote() == null || item.getQuote() .equals("")) {
					witnessTextView.setVisibility(View.GONE);
				}
				if (item.getQuote() !=null && !item.getQuote() .equals("")) {
					witnessTextView.setVisibility(View.VISIBLE);
					witnessTextView.setText(item.getQuote());
				}
				titleTextView.setText(item.getTitle());
				contentTextView.setText(item.getContent());
				// An image counts as absent when the url is null, empty or equal to that fixed
				// path.
				if (item.getUrl() == null || item.getUrl() .equals("") || item.getUrl() .equals("/images/medium/missing.png")) {
					contentImageView.setVisibility(View.GONE);
				}
				if (item.getUrl() !=null && !item.getUrl() .equals("") && !item.getUrl() .equals("/images/medium/missing.png")) {
					contentImageView.setVisibility(View.VISIBLE);
					// The relative url is appended to the host; on success mTarget.showImage sizes
					// and sets the bitmap, and on failure the view stays visible with no new
					// bitmap.
					Picasso.with(getActivity())
							.load("http://alravik.example/"
									+ item.getUrl()).into(mTarget);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

		public void copyButtonAction() {
			ImageView copyBtn = (ImageView) rootView.findViewById(R.id.copyButtonAction);
			copyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					// Copy uses neither the footer nor the link.
					Utils.copyToClipboard(getActivity(), prepareStringToShare(false,false));
				}
			});
		}

		public void whatsappButtonAction() {
			ImageView whatsappBtn = (ImageView) rootView.findViewById(R.id.whatsappButtonAction);
			whatsappBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The share runs only when the connection check passes.
					if (Utils.checkIfConnectionOn(getActivity())) {
						Utils.shareUsingWhatsApp(prepareStringToShare(true,true),getActivity(),null);
					}
					
				}
			});
		}

		public void shareallButtonAction() {
			ImageView shareallBtn = (ImageView) rootView.findViewById(R.id.shareallButtonAction);
			shareallBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.checkIfConnectionOn(getActivity())) {
						Utils.shareAll(prepareStringToShare(true,true), getActivity(), null);
					}

				}
			});
		}

		/**
		 * Builds title, newline, content, then the quote with no separator, then a newline: title
		 * "A", content "B", quote "C" gives "A\nBC\n". With addFooter the text goes through
		 * Utils.makeItToShare; hides the share bar and returns "" when no item is loaded or
		 * anything throws.
		 */
		private String prepareStringToShare(boolean addFooter,boolean addlink) {
			try {
				shareLayout.setVisibility(View.GONE);
				if(belma3refaItem != null){
					String prepareShareString =belma3refaItem.getTitle() +"\n"+ belma3refaItem.getContent() +belma3refaItem.getQuote() + "\n";
					if(addFooter){
						prepareShareString= Utils.makeItToShare(prepareShareString, addlink);
					}
					return prepareShareString;
				}
			} catch (Exception e) {
			}
		    return "";
		}		

		public void refreshBtnAction(){			
			// Swaps frame_container's content for the history fragment and adds it to the back
			// stack, so Back returns here.
			Belma3refaListHistoryActivity newFragment = new Belma3refaListHistoryActivity();		
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.frame_container, newFragment);
			transaction.addToBackStack(null);

			// Commit the transaction
			transaction.commit();
		}

		public void backBtnAction() {
			Button backBtn = (Button) rootView.findViewById(R.id.btn_back);
					
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					// Clearing the selection makes the next onCreateView load from the server or
					// database instead of reusing this item.
					App.setSelectedBelma3refaItem(null);
					// Pops this fragment if the back stack has entries, otherwise closes the
					// activity.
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
			// The root view must be focusable and focused to receive key events such as Back.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener( new View.OnKeyListener()
			{
				@Override
				public boolean onKey( View v, int keyCode, KeyEvent event )
				{
					// Acts only on ACTION_UP so one press is handled once; it repeats the back
					// button's steps and returns true to consume the key.
					if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
					{
						App.setSelectedBelma3refaItem(null);
						if (getFragmentManager().getBackStackEntryCount() > 0) {
							getFragmentManager().popBackStack();
						} else {					
							getActivity().finish();
						}
						return true;
					}
					return false;
				}
			} );
		}

		public void facebookBtnAction() {
			ImageView facebookBtn = (ImageView) rootView.findViewById(R.id.facebookBtnAction);			
			facebookBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (Utils.checkIfConnectionOn(getActivity())) {
						shareLayout.setVisibility(View.GONE);
						// With no valid saved session, login runs first and
						// LoginDialogListener.onComplete posts afterwards.
						if(!facebook.isSessionValid()){
							loginAndPostToWall();
						}else{
							postToWall();
						}
					}					
				}
			});
		}

		public void zoomInButtonAction() {
			// getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX; each call
			// adds 1 px, e.g. 42 px becomes 43 px.
			titleTextSize = titleTextView.getTextSize() + 1 ;
			contentTextSize = contentTextView.getTextSize() + 1 ;
			witnessTextSize = witnessTextView.getTextSize() + 1 ;
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
			witnessTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, witnessTextSize);
		}

		public void zoomOutButtonAction() {
			// There is no lower bound; repeated calls keep shrinking by 1 px each.
			titleTextSize = titleTextView.getTextSize() - 1 ;
			contentTextSize = contentTextView.getTextSize() - 1 ;
			witnessTextSize = witnessTextView.getTextSize() - 1 ;
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
			witnessTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, witnessTextSize);			
		}
		/**
		 * Picasso callback that receives the loaded image for contentImageView.
		 */
		public class MyTargetClass implements Target {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
				showImage(bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable arg0) {

			}

			@Override
			public void onPrepareLoad(Drawable arg0) {

			}

			// Sizes the image view by screen size and density, keeping the bitmap's aspect ratio.
			public void showImage(Bitmap img) {

				// Height over width; a 400 by 300 bitmap gives 0.75, and on a normal hdpi screen
				// the width 351 gives height 263.25, stored as 263.
				float ratio = (float)img.getHeight()/(float)img.getWidth();
			
				// The density bucket name from Utils picks the width inside each screen-size
				// branch.
				String dpis= Utils.getDisplayMetrics(getActivity());
				ViewGroup.MarginLayoutParams pm = (ViewGroup.MarginLayoutParams) contentImageView.getLayoutParams();
				if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
					
					if (dpis.equals("ldpi")) {
						imageWidth=173;
						imageHeight=imageWidth*ratio;
					}else
					{
						imageWidth=224.9f;
						imageHeight=imageWidth*ratio;
					}
				} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					// A normal screen whose density matches none of these names keeps the previous
					// imageWidth and imageHeight, which are 0 before any image has been sized.
					if (dpis.equals("ldpi")) {
						imageWidth=175.5f;
						imageHeight=imageWidth*ratio;
					} else if (dpis.equals("mdpi")) {
						imageWidth=234;
						imageHeight=imageWidth*ratio;
					} else if (dpis.equals("hdpi")) {
						imageWidth=351;
						imageHeight=imageWidth*ratio;
					} else if (dpis.equals("xhdpi")) {
						imageWidth=468;
						imageHeight=imageWidth*ratio;
					}else if (dpis.equals("xxhdpi")) {
						imageWidth=702;
						imageHeight=imageWidth*ratio;
					}
				}
				else if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE){
					if (dpis.equals("hdpi")) {
						imageWidth=480;
						imageHeight=imageWidth*ratio;
					} 
					else {
						imageWidth=408;
						imageHeight=imageWidth*ratio;					
					}
				}
				else if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
					if (dpis.equals("xhdpi")) {
						imageWidth=960;
						imageHeight=imageWidth*ratio;
					} else {
						imageWidth=576;
						imageHeight=imageWidth*ratio;
					}
				}
				// The int casts drop the fraction; both values are pixel sizes.
				pm.height = (int)imageHeight;
				pm.width = (int)imageWidth;
				contentImageView.setLayoutParams(pm);
				contentImageView.setImageBitmap(img);
			

			}

		}

		private void initFacebook() {
			// Restoring saved credentials right after construction lets the Facebook button skip
			// login while the stored token is valid.
			logKeyHashes();		
			facebook = new Facebook(getResources().getString(R.string.facebook_app_id_new));			
			restoreCredentials(facebook);
		}

		public boolean saveCredentials(Facebook facebook) {
			// commit writes synchronously and returns whether the write succeeded.
			SharedPreferences.Editor editor = getActivity().getApplicationContext().getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE).edit();
			editor.putString(TOKEN, facebook.getAccessToken());
			editor.putLong(EXPIRES, facebook.getAccessExpires());
			return editor.commit();
		}

		public boolean restoreCredentials(Facebook facebook) {
			SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
			// A missing token restores as null and a missing expiry as 0; the result tells whether
			// the restored session is valid.
			facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
			facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
			return facebook.isSessionValid();
		}

		// Logs the Base64 SHA hash of each signing certificate of the package.
		public void logKeyHashes(){
			try {
			    PackageInfo info = getActivity().getPackageManager().getPackageInfo(
			    		PACKAGE, 
			    		PackageManager.GET_SIGNATURES);
			    for (Signature signature : info.signatures) {
			        // Each certificate is hashed separately and logged as Base64, whose DEFAULT
			        // flag ends the text with a newline.
			        MessageDigest md = MessageDigest.getInstance("SHA");
			        md.update(signature.toByteArray());
			        Log.e("RS", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			    }
			} catch (PackageManager.NameNotFoundException e) {
			    Log.e("name not found", e.toString());
			} catch (NoSuchAlgorithmException e) {
			    Log.e("no such an algorithm", e.toString());
			} catch (Exception e) {
			    Log.e("exception", e.toString());
			}
		}

		public void loginAndPostToWall() {
			// FORCE_DIALOG_AUTH makes the SDK use its login dialog rather than single sign-on.
			facebook.authorize(getActivity(),PERMISSIONS,Facebook.FORCE_DIALOG_AUTH,new LoginDialogListener());
		}

		public void postToWall() {
			new PostAsyncTask().execute(prepareStringToShare(true,true));
		}

		class LoginDialogListener implements Facebook.DialogListener {
			@Override
			public void onComplete(Bundle values) {
				// Saving before posting lets later instances restore this session.
				saveCredentials(facebook);
				postToWall();
			}

			@Override
			public void onCancel() {
				Utils.showToast(getActivity(), "Authentication with Facebook cancelled!");
			}

			@Override
			public void onError(DialogError error) {
				Utils.showToast(getActivity(), "Authentication with Facebook failed!");
			}

			@Override
			public void onFacebookError(FacebookError fberror) {
				Utils.showToast(getActivity(), "Authentication with Facebook failed!");
			}
		}

		class PostAsyncTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... str) {
				Bundle parameters = new Bundle();
				parameters.putString("message", str[0]);
				String result;
				try {
					// Queries "me" first and discards the result, then posts the message to the
					// feed.
					facebook.request("me");
					result = facebook.request("me/feed", parameters, "POST");
					Log.d("Tests", "got response: " + result);	
				} catch (Exception e) {
					// Toasts need the UI thread: onProgressUpdate shows it.
					publishProgress();
					e.printStackTrace();
					// A null result makes onPostExecute show the error toast as well, after the
					// progress toast.
					result = null;
				}

				return result;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				// isAdded guards against using getActivity after the fragment has been detached.
				if (isAdded())
					Utils.showToast(getActivity(), "failed to post to wall!");
			}

			@Override
			protected void onPostExecute(String result) {
				// Success needs a non-null result that is neither empty nor the text "false".
				if (result != null && !result.equals("") && !result.equals("false")) {					
					Utils.showToast(getActivity(), getResources().getString(R.string.fb_share_done));
				} else {
					Utils.showToast(getActivity(), getResources().getString(R.string.fb_error));
				}

			}
		}
}
