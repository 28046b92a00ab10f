/*
 * Fragment that lists history items by title, newest first, and lets the user pick one to hand
 * back to the previous screen. On creation it inflates the layout and looks up the list. If a
 * connection is available it fetches a JSON array with Volley, parses it with Gson, replaces the
 * rows of the local "esmaa_history" table and then reads that table back. Offline it reads the
 * table directly. A tapped row, the back button and the hardware back key all reset the
 * "text_size" preferences before leaving.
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
import com.valrilin.app.model.Esma3DataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Esma3Item;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class Esma3ListHistoryActivity extends Fragment {
	View rootView;
	private int screenSize;
	private Esma3DataSource esma3Service;
	private List<Esma3Item> esma3List;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps only the size bits of screenLayout, so the value is one of the
		// Configuration.SCREENLAYOUT_SIZE_* constants.
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Must run first, because rootView stays null until it is inflated and every findViewById
		// below goes through it.
		setContent(inflater, container);
		// Assigned before either data path runs, since getDataFromDataBase sets the adapter on
		// this view.
		listView = (ListView) rootView.findViewById(R.id.id_history_list);

		// The network path also ends in getDataFromDataBase, so both branches fill the list the
		// same way.
		if (Utils.isConnectionOn(getActivity())) {
			getDataFromServer();
		} else {
			getDataFromDataBase();
		}

		backBtnAction();
		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.esmaa_list_history, container, false);
	}

	private void getDataFromServer() {
		// Instantiate the RequestQueue.
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		// The query carries the value from App.getUserAuth() and a fixed filter parameter.
		String url = "https://app.example/api/listens?access_token=" + App.getUserAuth() + "&filter=2";

		// The dialog cannot be cancelled, so it stays up until one of the two listeners below
		// hides it.
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getText(R.string.loading_wait_msg));
		pDialog.setCancelable(false);
		pDialog.show();

		JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {

				// A screen the user has already left fills nothing.
				if (isAdded())
					parseAndFillData(response.toString());
				// Runs even when the fragment is detached, so the dialog never stays on screen.
				pDialog.hide();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.hide();
				// getActivity() and getResources() need an attached fragment, so the toast is
				// skipped once the user has left.
				if (!isAdded())
					return;
				Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
			}
		});

		queue.add(req);
	}

	private void parseAndFillData(String data) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		// Arrays.asList gives a fixed-size list backed by the parsed array.
		List<Esma3Item> posts = Arrays.asList(gson.fromJson(data, Esma3Item[].class));

		enterDataToDataBase(posts);
	}

	private void enterDataToDataBase(List<Esma3Item> posts) {
		// Stored in the field so the getDataFromDataBase call below reuses this data source.
		esma3Service = new Esma3DataSource(getActivity(), "esmaa_history");
		esma3Service.open();
		// Clearing before inserting leaves only the latest response in the table, instead of
		// adding it to rows from earlier fetches.
		esma3Service.clearAll();
		for (Esma3Item esma3Item : posts) {
			esma3Service.insert(esma3Item);
		}
		esma3Service.close();
		getDataFromDataBase();
	}

	@SuppressWarnings("unchecked")
	private void getDataFromDataBase() {
		// Created lazily for the offline path, where enterDataToDataBase never ran.
		if (esma3Service == null)
			esma3Service = new Esma3DataSource(getActivity(), "esmaa_history");
		esma3Service.open();
		esma3List = new ArrayList(Arrays.asList(esma3Service.selectAll()));
		esma3Service.close();
		// An empty table shows the connection toast and leaves the list without an adapter. This
		// covers an offline first run and also an empty server response.
		if (esma3List.size() != 0) {
			ArrayList<String> arr = new ArrayList<String>();
			// The sorted array is final so the click listener can index it. Titles are added in
			// the same order, so adapter position pos maps to esma3Sorted[pos].
			final Esma3Item[] esma3Sorted = esma3List.toArray(new Esma3Item[esma3List
					.size()]);
			// newest first
			Arrays.sort(esma3Sorted, new Comparator<Esma3Item>() {
				 
				@Override
				public int compare(Esma3Item itemOne, Esma3Item itemTwo) {					
					// The arguments are swapped to sort in descending order. If A was published
					// before B, compare(A, B) returns B.compareTo(A) > 0, so B comes first.
					return itemTwo.getPublishDate().compareTo(itemOne.getPublishDate());
				}
			});

			//get titles to display on ListView
			for (Esma3Item i : esma3Sorted) {
				arr.add(i.getTitle());
			}
			
			// Each title is shown in the R.id.tv_date TextView of the history_item_new row layout.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.history_item_new, R.id.tv_date, arr);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
					// /////////////////////Reset Preferance/////////////////////
					SharedPreferences sp = getActivity().getSharedPreferences("text_size",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					// Resets both stored text sizes to 0 before leaving, the same reset the back
					// paths do.
					ed.putFloat("title", 0);
					ed.putFloat("content", 0);
					ed.commit();
					// /////////////////////END Of Preferance/////////////////////

					App.setSelectedEsma3Item(esma3Sorted[pos]);
					// The selected item is set on App before popping, so the screen revealed by
					// the pop can read it.
					getFragmentManager().popBackStack();					
				}
			});

		} else
			Utils.showToast(getActivity(),
					getResources().getString(R.string.check_internet_connection));
	}

	@SuppressLint("WorldReadableFiles")
	public void backBtnAction() {
		Button btn_back = (Button) rootView.findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// /////////////////////Reset Preferance/////////////////////
				SharedPreferences sp = getActivity().getSharedPreferences("text_size",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putFloat("title", 0);
				ed.putFloat("content", 0);
				ed.commit();
				// /////////////////////END Of Preferance/////////////////////

				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	public void refreshBtnAction(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view must be focusable and hold focus, or its key listener receives no key
		// events.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acts only on the release of the back key, so one press runs the reset and
				// navigation once. Returning true consumes it, while other keys return false and
				// pass on.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					// /////////////////////Reset Preferance/////////////////////
					SharedPreferences sp = getActivity().getSharedPreferences("text_size",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putFloat("title", 0);
					ed.putFloat("content", 0);
					ed.commit();
					// /////////////////////END Of Preferance/////////////////////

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
}
