/*
 * Shows the signed-in user's notes as a list. onCreateView inflates the layout and wires the write
 * and back buttons. When a connection is reported, it fetches a JSON array of notes with Volley,
 * using the token from App.getUserAuth(). parseAndFillData turns the response into NotesItem
 * objects, binds them through NotesAdapter and toggles an empty-state text. Tapping a note, the
 * back button and the hardware back key each first reset the "title" and "content" floats in the
 * "text_size" preferences to 0.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.adapters.NotesAdapter;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.NotesItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotesListActivity extends Fragment {
	private ListView listView;
	View rootView;
	private int screenSize;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Masking screenLayout keeps only the size bits, so the value is one of the
		// SCREENLAYOUT_SIZE_* constants, for example SCREENLAYOUT_SIZE_LARGE.
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Must run before any findViewById, because rootView stays null until it is inflated and
		// every helper below reads it.
		setContent(inflater, container);
		listView = (ListView) rootView.findViewById(R.id.id_lst);
		
		writeNoteButtonAction();
		
		// With no connection only a toast is shown, and the list never gets an adapter.
		if(Utils.isConnectionOn(getActivity())){
			try {
				getDataFromServer();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
		}
		
		backBtnAction();
		return rootView;
	}
	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.taamolaty_activity, container,
				false);
	}
	
	private void getDataFromServer() throws JSONException {
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		String url = "https://notes-api.example/agpeya/api/user/notes?access_token="+App.getUserAuth();
		// The dialog cannot be cancelled, so it stays up until the success or error callback hides
		// it.
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getText(
				R.string.loading_wait_msg));
		pDialog.setCancelable(false);
		pDialog.show();
		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The response can arrive after the fragment is detached, when
						// getActivity() is null and getResources() would throw, so parsing is
						// skipped then.
						if (isAdded())
							parseAndFillData(response.toString());
						// The dialog is hidden whether or not the fragment is still attached.
						pDialog.hide();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError error) {
						pDialog.hide();
						if (isAdded())
							Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
					}
				});
		queue.add(req);

	}
	
	/**
	 * Gson maps the array text to NotesItem[], which is copied into an ArrayList that the click
	 * listener indexes. For example, a response of "[]" gives an empty list, so the empty-state
	 * text is shown.
	 */
	private void parseAndFillData(String data) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		final List<NotesItem> posts = new ArrayList<NotesItem>(
				Arrays.asList(gson.fromJson(data,
						NotesItem[].class)));
		final NotesAdapter adapter = new NotesAdapter(getActivity(), posts);
		listView.setAdapter(adapter);
		if (posts.size() > 0) {
			TextView empty_TV = (TextView) rootView.findViewById(R.id.id_txtempty);
			// INVISIBLE rather than GONE keeps the text's layout space.
			empty_TV.setVisibility(View.INVISIBLE);

		} else {

			TextView empty_TV = (TextView) rootView.findViewById(R.id.id_txtempty);
			empty_TV.setVisibility(View.VISIBLE);

		}

		// The listener captures posts and uses pos as a direct index, so the adapter must present
		// items in list order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, View view,
					int pos, long id) {
				
				SharedPreferences sp = getActivity().getSharedPreferences(
						"text_size", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putFloat("title", 0);
				ed.putFloat("content", 0);
				ed.commit();
				
				ReadNoteActivity newFragment = new ReadNoteActivity();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				Bundle args = new Bundle();
				// Only the body is passed, under the key "Text" that ReadNoteActivity reads.
				args.putString("Text", posts.get(pos).getBody());
				newFragment.setArguments(args);
				transaction.replace(R.id.frame_container, newFragment);
				// Putting the transaction on the back stack lets back return to this list.
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

	}
	
	/**
	 * Opens WriteNoteActivity in frame_container and records it on the back stack.
	 */
	public void writeNoteButtonAction(){
		ImageButton writeNoteButton = (ImageButton) rootView.findViewById(R.id.btn_write_note);
		writeNoteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				WriteNoteActivity newFragment = new WriteNoteActivity();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.frame_container, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();

			}
		});
	}

	@SuppressLint("WorldReadableFiles")
	public void backBtnAction(){
		Button backButton = (Button) rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SharedPreferences sp = getActivity().getSharedPreferences(
						"text_size", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putFloat("title", 0);
				ed.putFloat("content", 0);
				ed.commit();
				
				// Pops this fragment when the stack has an entry; with an empty stack, the host
				// activity is finished instead.
				if (getFragmentManager().getBackStackEntryCount() > 0) {

					getFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
	}
	
	public void refreshBtnAction(View vi) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable and focused to receive key events. Registering in
		// onResume re-arms the listener each time the fragment returns.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
						
						// Only the release of the back key is consumed by returning true. Every
						// other event returns false and keeps its default handling.
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
								
							SharedPreferences sp = getActivity().getSharedPreferences(
									"text_size", Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							ed.putFloat("title", 0);
							ed.putFloat("content", 0);
							ed.commit();

							
								if (getFragmentManager().getBackStackEntryCount() > 0) {
									getFragmentManager().popBackStack();
								} else {
								
									getActivity().finish();
								}
						}
						else{
								return false;
						}
						return true;
					}
			});
	}
}
