/*
 * Shows a list of history items, newest first, and lets the user pick one. When the device is
 * online, a Volley request fetches a JSON array, Gson parses it, and the rows replace the local
 * "eshba_blmarefa_history" table. The list is then read back from that table. When offline, the
 * table is read directly, so both paths display the same way. Choosing an item, the on-screen back
 * button and the hardware back key all reset the two "text_size" preferences and then leave the
 * screen.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.Eshba3BLm3refaDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Eshba3Blm3rfaItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("WorldReadableFiles")
 public class Belma3refaListHistoryActivity extends Fragment {

	/**
	 * Assigned in onCreateView before any data load, because getDataFromDataBase sets its adapter.
	 */
	private ListView listView;
	private List<Eshba3Blm3rfaItem> blma3refaList;
	/**
	 * Opened and closed around each use. enterDataToDataBase always replaces it, while
	 * getDataFromDataBase reuses it if it is already set.
	 */
	private Eshba3BLm3refaDataSource blma3refaService;

	/**
	 * Set by setContent. Both onCreateView and backBtnAction look up views in it, so setContent
	 * must run first.
	 */
	View rootView;
	
	// screen size
	private int screenSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Masking keeps only the size bits, giving one of the Configuration.SCREENLAYOUT_SIZE_*
		// values.
		screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// initialiazing the content of the activity layout
		setContent(inflater, container);
	
		// Must come after setContent, since rootView is null until the layout is inflated.
		listView = (ListView) rootView.findViewById(R.id.id_belma3refa_list);

		// Checking connection to communicate with server
		if (Utils.isConnectionOn(getActivity())) {
			// get blma3refa list
			getDataFromServer();
		} else {
			// Offline, this shows whatever the last successful fetch stored. An empty table ends
			// in the connection toast.
			getDataFromDataBase();
		}

		backBtnAction();
		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		// Creating the fragment main view
		rootView = inflater.inflate(R.layout.belma3refa_list_history, container, false);
	}

	/**
	 * Getting the blma3refa list from server And fill listview
	 */
	private void getDataFromServer() {

		// Creating the volley object
		RequestQueue queue = Volley.newRequestQueue(getActivity());

		// Creating the URL where we will get data from
		String URL = "https://app-server.example/api/posts"
				+ "?access_token=" + App.getUserAuth()
				+ "&filter=2";

		// Show loading msg
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		// The dialog cannot be cancelled, so it stays up until one of the listeners below hides
		// it.
		pDialog.setMessage(getResources().getText(R.string.loading_wait_msg));
		pDialog.setCancelable(false);
		pDialog.show();

		// Creating JsonArrayRequest object to get data from URL and automatic
		// response, error handling
		JsonArrayRequest req = new JsonArrayRequest(URL,
				new Response.Listener<JSONArray>() {
					// isAdded guards against a detached fragment, where getActivity would return
					// null and the database and adapter work would fail.
					@Override
					public void onResponse(JSONArray response) {
						// Parsing the response data Json objects and fill the
						// data in objects, unless the user has already left the screen
						if (isAdded())
							parseAndFillData(response.toString());

						// Hidden whether or not parsing ran.
						pDialog.hide();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Hidden before the isAdded check so the dialog goes away even after the
						// user has left.
						pDialog.hide();
						if (!isAdded())
							return;
						Utils.showToast(getActivity(), getResources()
								.getString(R.string.check_internet_connection));
					}
				});

		// adding the request object to Volley requestQueue
		queue.add(req);

	}

	/**
	 * Gson maps the JSON array onto an Eshba3Blm3rfaItem[], and Arrays.asList wraps it as a
	 * fixed-size list.
	 */
	private void parseAndFillData(String data) {

		// Creating gsonBuilder object to pare json data to Eshba3Blm3rfaItem
		// object.
		GsonBuilder gsonBuilder = new GsonBuilder();

		Gson gson = gsonBuilder.create();

		// Parsing JSON data to objects
		List<Eshba3Blm3rfaItem> posts = Arrays.asList(gson.fromJson(data, Eshba3Blm3rfaItem[].class));

		// Filling data to database
		enterDataToDataBase(posts);

	}

	/**
	 * Loop in items object in his list to get data about item and set in
	 * database
	 */
	private void enterDataToDataBase(List<Eshba3Blm3rfaItem> posts) {

		blma3refaService = new Eshba3BLm3refaDataSource(getActivity(), "eshba_blmarefa_history");
		
		blma3refaService.open();
		// Clearing first leaves the table holding only the latest response. A response of []
		// empties it, which then shows the connection toast.
		blma3refaService.clearAll();

		for (Eshba3Blm3rfaItem eshba3blma3refa : posts) {
			blma3refaService.insert(eshba3blma3refa);
		}
		blma3refaService.close();
		// Rendering from the database keeps the online path identical to the offline one.
		getDataFromDataBase();
	}

	/**
	 * Get data from Database and show data for user to choose You of items
	 */
	private void getDataFromDataBase() {

		// Null when reached directly from the offline branch of onCreateView.
		if (blma3refaService == null)
			blma3refaService = new Eshba3BLm3refaDataSource(getActivity(), "eshba_blmarefa_history");

		blma3refaService.open();
		blma3refaList = new ArrayList<Eshba3Blm3rfaItem>(
				Arrays.asList(blma3refaService.selectAll()));
		blma3refaService.close();

		// With no rows, the list is left unset and only the toast appears.
		if (blma3refaList.size() != 0) {

			List<String> dates = new ArrayList<String>();

			// Final so the click listener can capture it. Adapter positions match indices in this
			// sorted array.
			final Eshba3Blm3rfaItem[] Eshba3sort = blma3refaList
					.toArray(new Eshba3Blm3rfaItem[blma3refaList.size()]);

			// Newest items first
			Arrays.sort(Eshba3sort, new Comparator<Eshba3Blm3rfaItem>() {

				@Override
				public int compare(Eshba3Blm3rfaItem lhs, Eshba3Blm3rfaItem rhs) {
					// Comparing rhs against lhs reverses the natural order, so an item whose
					// publish date compares greater is listed above the others.
					return (rhs.getPublishDate().compareTo(lhs.getPublishDate()));
				}

			});
			for (Eshba3Blm3rfaItem i : Eshba3sort) {
				// Each row is the title on one line and the publish date on the next, shown in
				// tv_date.
				dates.add(i.getTitle() + "\n" + i.getPublishDate());
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.history_item_es2al, R.id.tv_date, dates);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int pos,
						long id) {

					// Writes 0.0 to "title" and "content" in "text_size". commit() writes
					// synchronously before the screen is left.
					SharedPreferences sp = getActivity()
							.getSharedPreferences("text_size",
									Context.MODE_PRIVATE);
					Editor ed = sp.edit();
					ed.putFloat("title", (float) 0.0);
					ed.putFloat("content", (float) 0.0);
					ed.commit();

					// pos indexes Eshba3sort because dates was built in the same order.
					App.setSelectedBelma3refaItem(Eshba3sort[pos]);
					
					// Returns to the previous fragment, which can read the item stored in App.
					getFragmentManager().popBackStack();

				}
			});
		} else {

			Utils.showToast(getActivity(), getResources().getString(
					R.string.check_internet_connection));
			
		}	
				
	}	
	
	/*
	 * Back button action
	 */
	public void backBtnAction() {
		Button backBtn = (Button)rootView.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				SharedPreferences sp = getActivity().getSharedPreferences("text_size",
						Context.MODE_PRIVATE);
				Editor ed = sp.edit();
				ed.putFloat("title", (float) 0.0);
				ed.putFloat("content", (float) 0.0);
				ed.commit();
				// With an entry on the back stack the fragment pops itself; otherwise the whole
				// host activity finishes.
				if( getFragmentManager().getBackStackEntryCount() > 0){
					getFragmentManager().popBackStack();
				}else{
					getActivity().finish();
				}
			}
		});
	}
	
	/*
	 * Refresh button action
	 */
	public void refreshBtnAction(View v) {
	}
	
	@Override
	public void onResume() {
	    super.onResume();    
	    // The view must be focusable and hold focus, or its OnKeyListener receives no key events.
	    getView().setFocusableInTouchMode(true);
	    getView().requestFocus();
	    getView().setOnKeyListener( new OnKeyListener()
	    {
	        @Override
	        public boolean onKey( View v, int keyCode, KeyEvent event )
	        {
	            // Acting only on ACTION_UP handles one press once rather than for both the down
	            // and up events.
	            if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
	            {
	            	SharedPreferences sp = getActivity().getSharedPreferences("text_size",
							Context.MODE_PRIVATE);
					Editor ed = sp.edit();
					ed.putFloat("title", (float) 0.0);
					ed.putFloat("content", (float) 0.0);
					ed.commit();
	                if( getFragmentManager().getBackStackEntryCount() > 0){
	                	getFragmentManager().popBackStack();
	                	return true;
	                }else{
	                	getActivity().finish();
	                	return true;
	                }
	            }               
	            // Other keys are left for normal handling.
	            return false;
	        }
	    });
	}
}
