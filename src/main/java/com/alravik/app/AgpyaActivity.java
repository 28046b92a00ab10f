/*
 * Shows the prayers of one service as a swipeable pager of pages built from a server JSON
 * response. onCreateView inflates the layout, reads an int argument that setUrl maps to one of
 * three endpoints, and starts an asynchronous Volley GET; the success callback builds a
 * SparseArray of page fragments in a fixed order and hands it to the adapter. A progress dialog is
 * shown before the request and closed by whichever callback or catch block finishes it. The sound
 * button follows the page being scrolled, and the zoom and sound actions go to the adapter's
 * registered fragment at the pager's current index.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.adapters.AgpyeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class AgpyaActivity extends Fragment {

	/**
	 * Stays null until a response has been parsed, which is why the zoom actions return early when
	 * it is null.
	 */
	private AgpyeAdapter agpyaAdapter;
	private ViewPager pager;
	/**
	 * Read from the "Oskofay" argument and only used to pick the endpoint in setUrl.
	 */
	private int currentTime ;
	/**
	 * Holds only the screen size bits of the configuration, for example SCREENLAYOUT_SIZE_LARGE.
	 */
	private int screenSize;
	private ImageButton soundButton  ;
	
	/**
	 * Keys are consecutive page indexes starting at 0, in the order processAgpyaData adds them.
	 */
	private SparseArray<Fragment> fragments;
	/**
	 * Left unchanged by setUrl for any value other than 1, 2 or 3.
	 */
	private String serviceUrl;
	/**
	 * Shared by the request callbacks and the parse step, which are the only places that close it.
	 */
	private ProgressDialog pDialog;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Without this the fragment's onPrepareOptionsMenu is not called, so the zoom items would
		 // not be shown.
		 setHasOptionsMenu(true);
		
		 screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// rootView must be assigned here before any of the findViewById calls below.
		setContent(inflater, container);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		soundButton = (ImageButton) rootView.findViewById(R.id.btn_sound);
		// The fragment must be created with an arguments Bundle; a missing key gives 0, which
		// matches no endpoint in setUrl.
		currentTime = getArguments().getInt("Oskofay");
		setUrl(currentTime);
		// The request is asynchronous, so the listeners attached below are in place before the
		// response can arrive.
		getDataFromServer();
		playAgpyaButton();
	    backBtnAction();
	    return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Assumes the host's menu contains both zoom items; findItem returns null for an item that
		// is not there.
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.agpya_activity, container, false);
	}
	
	 /**
	  * Maps 1, 2 and 3 to three endpoints and appends the value from App.getUserAuth() as the
	  * access_token query parameter.
	  */
	 private void setUrl(int time){
		 if(time == 1 ){
			 serviceUrl = "https://app.example/agpeya/api/prime_prayer?access_token="+App.getUserAuth();
		 }else if (time == 2 ){
			 serviceUrl = "https://app.example/agpeya/api/vespers_prayer?access_token="+App.getUserAuth();
		 }else if (time == 3 ){
			 serviceUrl = "https://app.example/agpeya/api/compline_prayer?access_token="+App.getUserAuth();
		 }
	 }
	 
	 private void getDataFromServer(){
		 
		 // A new request queue is created on each call rather than reused.
		 RequestQueue queue = Volley.newRequestQueue(getActivity());
		 pDialog = new ProgressDialog(getActivity());
		 pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
		 // The user cannot dismiss the dialog while loading; only the callbacks or the catch block
		 // close it.
		 pDialog.setCancelable(false);
		 pDialog.show();
		 
		 JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, serviceUrl, null,
		            new Response.Listener<JSONObject>() {
		                @Override
		                public void onResponse(JSONObject response) {
		                	// Pages are built only while the fragment is still attached to an
		                	// activity; otherwise only the dialog is closed.
		                	if (!isAdded()) {
		                		pDialog.dismiss();
		                		return;
		                	}
		                    processAgpyaData(response);
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	// On a network or server error the dialog closes and the pager is left
		                	// with no adapter.
		                	pDialog.dismiss();
		                }
		            });
		 
		 queue.add(req);
		 
	 }
	 
	 /**
	  * Pages go in this order: hymn_a, hymn_b, every static1 prayer, psalm_a, psalm_b, static2,
	  * mercy, static3, praise, free, then the two navigation pages. j is pre-incremented, so keys
	  * stay contiguous; with three static1 prayers they take indexes 2 to 4 and psalm_a lands at
	  * 5.
	  */
	 private void processAgpyaData(JSONObject response){
		 int j = 0;
		 String hymn_a_title , hymn_a_body , hymn_a_url , hymn_a_image ;
		 String hymn_b_title , hymn_b_body , hymn_b_url , hymn_b_image  ;
		 String psalm_a_title , psalm_a_body , psalm_a_url  ;
		 String psalm_b_title , psalm_b_body , psalm_b_url  ;
		 String mercy_title , mercy_body , mercy_url  ;
		 String praise_title , praise_body , praise_url  ;
		 String free_title , free_body , free_url  ;
		 try {
			 // A fresh map on each response, so pages from an earlier call are not kept.
			 fragments = new SparseArray<Fragment>();
			 	JSONObject hymn_a =  response.getJSONObject("hymn_a");
			 	hymn_a_title = hymn_a.getString("title");
	            hymn_a_body = hymn_a.getString("body");	            
	            hymn_a_image = hymn_a.getString("image");
	            hymn_a_url = hymn_a.getString("url");
	            // Only the two hymn pages also carry an image value; the later single pages pass
	            // null for it.
	            fragments.put(j, AgpyaFragment.newInstance(hymn_a_title, hymn_a_body, true  , hymn_a_url , true , hymn_a_image));
	            
	            JSONObject hymn_b =  response.getJSONObject("hymn_b");
	            hymn_b_title = hymn_b.getString("title");
	            hymn_b_body = hymn_b.getString("body");
	            hymn_b_image = hymn_b.getString("image");
	            hymn_b_url = hymn_b.getString("url");
	            fragments.put(++j, AgpyaFragment.newInstance(hymn_b_title, hymn_b_body, true ,  hymn_b_url , true , hymn_b_image));
	            
	            JSONObject staticOneObject = response.getJSONObject("static1");
	            // Expects keys prayer1 to prayerN, where N is the object's key count; keys prayer1
	            // and note give a count of 2, prayer2 is not found, and a JSONException jumps to
	            // the catch block.
	            for( int i = 0 ; i < staticOneObject.length() ; i++)
	            	fragments.put(++j, AgpyaFragment.newInstance(
            			staticOneObject.getJSONObject("prayer"+(i+1)).getString("title"),
            			staticOneObject.getJSONObject("prayer"+(i+1)).getString("body"), 
            			false ,  null , false , null));
	            
	            JSONObject psalm_a =  response.getJSONObject("psalm_a");
	            psalm_a_title = psalm_a.getString("title");
	            psalm_a_body = psalm_a.getString("body");	            
	            psalm_a_url = psalm_a.getString("url");
	            fragments.put(++j, AgpyaFragment.newInstance(psalm_a_title, psalm_a_body, true ,  psalm_a_url , false , null));
	            
	            JSONObject psalm_b =  response.getJSONObject("psalm_b");
	            psalm_b_title = psalm_b.getString("title");
	            psalm_b_body = psalm_b.getString("body");	            
	            psalm_b_url = psalm_b.getString("url");
	            fragments.put(++j, AgpyaFragment.newInstance(psalm_b_title, psalm_b_body, true ,  psalm_b_url , false , null));
	            
	            JSONObject staticTwoObject = response.getJSONObject("static2");
	            for( int i = 0 ; i < staticTwoObject.length() ; i++)
	            	fragments.put(++j, AgpyaFragment.newInstance(
            			staticTwoObject.getJSONObject("prayer"+(i+1)).getString("title"),
            			staticTwoObject.getJSONObject("prayer"+(i+1)).getString("body"), 
            			false ,  null , false , null));
	            
	            JSONObject mercy =  response.getJSONObject("mercy");
	            mercy_title = mercy.getString("title");
	            mercy_body = mercy.getString("body");	            
	            mercy_url = mercy.getString("url");
	            fragments.put(++j, AgpyaFragment.newInstance(mercy_title, mercy_body, true ,  mercy_url , false , null));
	            
	            JSONObject staticThreeObject = response.getJSONObject("static3");
	            for( int i = 0 ; i < staticThreeObject.length() ; i++)
	            	fragments.put(++j, AgpyaFragment.newInstance(
            			staticThreeObject.getJSONObject("prayer"+(i+1)).getString("title"),
            			staticThreeObject.getJSONObject("prayer"+(i+1)).getString("body"), 
            			false ,  null , false , null));
	            
	            JSONObject praise =  response.getJSONObject("praise");
	            praise_title = praise.getString("title");
	            praise_body = praise.getString("body");	            
	            praise_url = praise.getString("url");
	            fragments.put(++j, AgpyaFragment.newInstance(praise_title, praise_body, true ,  praise_url , false , null));
	            
	            JSONObject free =  response.getJSONObject("free");
	            free_title = free.getString("title");
	            free_body = free.getString("body");	            
	            free_url = free.getString("url");
	            fragments.put(++j, AgpyaFragment.newInstance(free_title, free_body, true ,  free_url , false , null));
	            
	            
	            // These two pages are not AgpyaFragment, so the sound button is hidden and zoom
	            // does nothing on them.
	            fragments.put(++j, new GotoNotesFragment());
	            fragments.put(++j, new GotoB2engylakFragment());
	            // Reached only when every key above parsed; any missing key or wrong type skips
	            // straight to the catch, so no adapter is set and no partial set of pages is
	            // shown.
	            pDialog.dismiss();
	            agpyaAdapter = new AgpyeAdapter(getFragmentManager(), fragments);
	            pager.setAdapter(agpyaAdapter);  
	            
	            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						if(agpyaAdapter.getItem(position) instanceof  GotoB2engylakFragment ){
							 
						 }else if(agpyaAdapter.getItem(position) instanceof GotoNotesFragment){
							 
						 }else{
							 
						 }
					}
					
					// Called repeatedly during a swipe with the index of the leftmost visible
					// page, so the button tracks that page.
					@Override
					public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
						// The sound button is shown only for pages that have a usable sound URL
						if (agpyaAdapter.getItem(position) instanceof AgpyaFragment) {
							if (((AgpyaFragment) agpyaAdapter.getItem(position)).getArguments().getBoolean("EXTRA_SOUND")) {
								// Rejects an empty URL and the literal text null, which is what
								// getString returns for a JSON null.
								if (!((AgpyaFragment) agpyaAdapter.getItem(position)).getArguments().getString("EXTRA_SOUND_URL").equals("")
										&& !((AgpyaFragment) agpyaAdapter.getItem(position)).getArguments().getString("EXTRA_SOUND_URL").equals("null")) {
									soundButton.setVisibility(View.VISIBLE);
									soundButton.setImageResource(R.drawable.music);
								} else {
									soundButton.setVisibility(View.GONE);
								}
							} else {
								soundButton.setVisibility(View.GONE);
							}
						} else {
							soundButton.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
			
		} catch (JSONException e) {
			// Parsing stops at the first failing key and the pager stays empty.
			e.printStackTrace();
			pDialog.dismiss();
		}
		 
	 }

	/**
	 * Resets the stored title and content text sizes to 0, then leaves by popping this fragment's
	 * back stack when it has entries or finishing the activity when it does not.
	 */
	@SuppressLint("WorldReadableFiles")
	public void backBtnAction() {
		Button backButton = (Button) rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences sp = getActivity().getSharedPreferences(
						"text_size", Context.MODE_PRIVATE);

				SharedPreferences.Editor ed = sp.edit();
				ed.putFloat("title", 0);
				ed.putFloat("content", 0);
				// commit writes synchronously, so the reset is stored before navigation starts.
				ed.commit();
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Does nothing before the adapter exists or when the current page is not an AgpyaFragment.
	 */
	public void zoomInButtonAction() {
		if (agpyaAdapter == null)
			return;
		Fragment page = agpyaAdapter.getRegisteredFragment(pager.getCurrentItem());
		if (page instanceof AgpyaFragment) {
			((AgpyaFragment) page).zoomIn();
		}
	}

	public void zoomOutButtonAction() {
		if (agpyaAdapter == null)
			return;
		Fragment page = agpyaAdapter.getRegisteredFragment(pager.getCurrentItem());
		if (page instanceof AgpyaFragment) {
			((AgpyaFragment) page).zoomOut();
		}
	}

	/**
	 * Passes the click to the current page's own onClick only when that page's EXTRA_SOUND
	 * argument is true.
	 */
	public void playAgpyaButton() {
		ImageButton soundButton = (ImageButton) rootView.findViewById(R.id.btn_sound);
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment page = agpyaAdapter.getRegisteredFragment(pager.getCurrentItem());
				Log.e("tag", String.valueOf(pager.getCurrentItem()));
				if (page instanceof AgpyaFragment) {
					Log.e("fragment", "AgpyaFragment");
					if(((AgpyaFragment) page).getArguments().getBoolean("EXTRA_SOUND")){
						((AgpyaFragment) page).onClick(v);
					}
				}else{
					Log.e("fragment", "Not_AgpyaFragment");
				}

			}
		});
	}

	public void setSoundButton(){
		// Sets the background drawable, while onPageScrolled sets the image resource.
		soundButton.setBackgroundResource(R.drawable.music);
	}
	
}
