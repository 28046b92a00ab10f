/*
 * Shows a history list of question items for the current user and lets the user pick one to go
 * back with. On creation it inflates the layout and, if a connection is available, fetches a JSON
 * array from the server, parses it with Gson, replaces every row in the local "esal_history" store
 * and then reads the store back; offline it reads the store directly. Stored items are sorted
 * newest first and shown as title plus date. Tapping an item, the on-screen back button and the
 * hardware back key all reset the "text_size" preferences before popping the back stack.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.Es2alDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Es2alItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class Es2alListHistoryActivity extends Fragment {
	
	private List<Es2alItem> es2alList;
	private ListView listView;
	private Es2alDataSource es2alService;
	View rootView;
	private int screenSize;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		// Masking with SCREENLAYOUT_SIZE_MASK keeps only the size-class bits of screenLayout and
		// drops the other layout flags packed into the same int.
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		setContent(inflater, container);
		
		// Must run after setContent, because rootView is only assigned there.
		listView = (ListView) rootView.findViewById(R.id.id_es2al_list_history);
				
		// The connection check picks the data source; either path ends in getDataFromDataBase, so
		// the list is always filled from the local store.
		if(Utils.isConnectionOn(getActivity()))
			getDataFromServer();	
		else
			getDataFromDataBase();
		
		backBtnAction();
		return rootView;
	}
	
	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.es2al_list_history, container, false);
	}
	
	/**
	 * The request sends the user's auth token and filter=2 as query parameters; the non-cancelable
	 * dialog stays up until one of the two callbacks hides it.
	 */
	private void getDataFromServer() {
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		String url = "https://app-server.example/api/questions?access_token=" + App.getUserAuth() + "&filter=2";
		
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getText(R.string.loading_wait_msg));
		pDialog.setCancelable(false);
		pDialog.show();
		
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
		        @Override
		        public void onResponse(JSONArray response) {
		        	// handle response of json array, unless the user has left the screen
		        	if (isAdded())
		        		parseAndFillData(response.toString());
		        	// Hidden even when the fragment is detached, so the dialog does not stay on
		        	// screen after the user leaves.
		        	pDialog.hide();
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError e) {
		        	pDialog.hide();
		        	// getResources on a detached fragment throws IllegalStateException, so the
		        	// toast is skipped once the fragment is gone.
		        	if (!isAdded())
		        		return;
		        	Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
		        }
		    });
		
		queue.add(req);
	}
	
	private void parseAndFillData(String json) {
		
		Gson gson = new GsonBuilder().create();
		// Gson maps the JSON array straight to an array of items; an empty array "[]" gives zero
		// items, so the store ends up empty and the toast branch runs.
		Es2alItem[] posts = gson.fromJson(json, Es2alItem[].class);
		List<Es2alItem> es2alList = Arrays.asList(posts);
		enterDataToDataBase(es2alList);
	}
	
	/**
	 * Clearing before inserting makes the store mirror only the latest server reply; the service
	 * assigned here is reused by getDataFromDataBase.
	 */
	private void enterDataToDataBase(final List<Es2alItem> es2alList) {
		
		es2alService = new Es2alDataSource(getActivity(), "esal_history");
		es2alService.open();
		// Clear the stored items in database
		es2alService.clearAll();
		// insert es2alList to database
		for(Es2alItem es2alItem : es2alList) {
		
			es2alService.insert(es2alItem);
		}
		es2alService.close();
		// get data from database to show it in the application
		getDataFromDataBase();
	}
	
	private void getDataFromDataBase() {
		
		// Only null on the offline path, where nothing has created the service yet.
		if(es2alService == null)
			es2alService = new Es2alDataSource(getActivity(), "esal_history");

		es2alService.open();
		// Copied into an ArrayList so the list is independent of the array returned by selectAll.
		es2alList = new ArrayList<Es2alItem>(Arrays.asList(es2alService.selectAll()));
		es2alService.close();
		
		
		if( es2alList.size() != 0 ) {
			final ArrayList< String > titles = new ArrayList< String >();

			// The sorted array is kept final because the click listener indexes into it by
			// position, and titles is built in the same order, so row n maps to es2alSorted[n].
			final Es2alItem[] es2alSorted = es2alList.toArray( new Es2alItem[ es2alList.size() ] );

			// newest first
			Arrays.sort( es2alSorted, new Comparator< Es2alItem >() {
				public int compare( Es2alItem f1, Es2alItem f2 ) {
					// Comparing f2 to f1 reverses the natural order, so the later publish date
					// sorts first.
					return f2.getPublishDate().compareTo( f1.getPublishDate() );
				}
			});

			for( Es2alItem i : es2alSorted ) {
				// Each row shows the title on the first line and the publish date on the second.
				titles.add( i.getTitle() + "\n" + i.getPublishDate() );
			}

			// The adapter puts each string into the tv_date view of the history_item_es2al row
			// layout.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(),
					R.layout.history_item_es2al,
					R.id.tv_date,
					titles );
			listView.setAdapter( adapter );
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Both text sizes are written as 0 before leaving; commit writes
					// synchronously, so the values are stored before the back stack is popped.
					SharedPreferences sp = getActivity().getSharedPreferences("text_size", Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putFloat("title", 0);
					ed.putFloat("content", 0);
					ed.commit();

					// The chosen item is passed through the App holder, then this fragment is
					// popped.
					App.setSelectedEs2alItem( es2alSorted[position] );
					getFragmentManager().popBackStack();
				}
			});

		}else{
			Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection) );
		}
	}

	@SuppressLint("WorldReadableFiles")
	public void backBtnAction() {
		Button btnMiniContBack = (Button) rootView.findViewById(R.id.btn_back);
				
		btnMiniContBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				SharedPreferences sp = getActivity().getSharedPreferences("text_size", Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putFloat("title", 0);
				ed.putFloat("content", 0);
				ed.commit();
				
				// Pops this fragment when the back stack has an entry; otherwise there is nothing
				// to return to, so the activity is finished.
				if(getFragmentManager().getBackStackEntryCount() > 0 ) {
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

	  // The root view must be focusable and focused to receive key events; the listener is set
	  // again on every resume.
	  getView().setFocusableInTouchMode(true);
	  getView().requestFocus();
	  getView().setOnKeyListener( new View.OnKeyListener() {
	           @Override
	           public boolean onKey(View v, int keyCode, KeyEvent event) {

	               // Only the key-up of BACK is consumed by returning true; every other key event
	               // returns false and is handled normally.
	               if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

	                	SharedPreferences sp = getActivity().getSharedPreferences("text_size", Activity.MODE_PRIVATE);
	    				SharedPreferences.Editor ed = sp.edit();
	    				ed.putFloat("title", 0);
	    				ed.putFloat("content", 0);
	    				ed.commit();
	    				
	    				if(getFragmentManager().getBackStackEntryCount() > 0 ) {
	    					getFragmentManager().popBackStack();
	    				} else {
	    					getActivity().finish();
	    				}

	                   return true;
	               } else {
	                   return false;
	               }
	           }
	    });
	}

	public void refreshBtnAction( View view ) {
		
	}
}
