/*
 * Runs a scripture text search and shows each matching verse as one row in a list. onCreateView
 * inflates the layout, puts the text passed in the "S_Text" argument into the search box and
 * clicks the search button programmatically, so Fill_List runs at once. Fill_List queries the
 * shared MainActivity.mDbHelper and keeps three parallel lists: the display string, the book name
 * and the chapter. Tapping a row opens HolyBibleContent at that book and chapter. A long press
 * copies the row's text to the clipboard.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Search_Result extends Fragment {

	View rootView;
	EditText edit_searchBible_result;
	Button searchBible_result;
	String R_Text = "";
	List<String> Name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// rootView must be inflated first, because every findViewById call below reads from it.
		setContent(inflater,container);
		
		Bundle args = getArguments();
		searchBible_result = (Button) rootView
				.findViewById(R.id.btn_searchBible_result);
		edit_searchBible_result = (EditText) rootView
				.findViewById(R.id.id_searchBible_result);

		// With no arguments R_Text stays empty, so the automatic click below shows the "insert
		// search text" toast instead of running a query.
		if (args != null) {
			R_Text = args.getString("S_Text");
		}

		// The listener is attached and the text is set before performClick, so the click runs
		// Fill_List on the passed text. In any other order the click would do nothing or search
		// the wrong text.
		OnClick_Search();
		edit_searchBible_result.setText(R_Text);
		searchBible_result.performClick();
		// Long presses on result rows open the menu built in onCreateContextMenu.
		registerForContextMenu(rootView.findViewById(R.id.list_search));

		return rootView;
	}
	
	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.activity_search__result,
				container, false);
	}

	// Long Touch
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item takes the pressed view's id. onContextItemSelected matches on this same title
		// literal, so the two strings must stay identical.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "نسخ");

	}

	@Override
	public void onResume() {
		super.onResume();

		// db stuff
		try {
			// A new helper replaces the shared one on every resume, and Fill_List opens and closes
			// it around each query. If construction throws, the previous helper stays in place.
			MainActivity.mDbHelper = new TestAdapter(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = false;
		// Any other item returns false, which leaves it for other handlers.
		if (item.getTitle().equals("نسخ")) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int index = info.position;
			ListView ls = (ListView) rootView.findViewById(R.id.list_search);
			// The row position from the menu info picks the same display string that the row
			// shows, verse reference included.
			String textTocopy = (String) ls.getItemAtPosition(index);

			// The framework ClipboardManager is used from Honeycomb on and the older text one
			// below it. The SuppressLint covers the newer API, which only this branch reaches.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
						.getSystemService(getActivity().CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData
						.newPlainText("simple text", textTocopy);
				clipboard.setPrimaryClip(clip);
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
						.getSystemService(getActivity().CLIPBOARD_SERVICE);
				clipboard.setText(textTocopy);
			}
			returnValue = true;
		}
		return returnValue;
	}

	// Search Button
	private void OnClick_Search() {
		searchBible_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Fill_List();

			}
		});
	}

	// Fill List
	private void Fill_List() {
		// An empty box shows a toast and leaves the current list unchanged.
		if (!(edit_searchBible_result.getText().toString().equals(""))) {
			 // Name, Name_Book and Number_Book are filled in the same loop, so index i in each
			 // refers to the same cursor row. The click handler depends on that alignment.
			 Name = new ArrayList<String>();
			final ArrayList<String> Name_Book = new ArrayList<String>();
			final ArrayList<Integer> Number_Book = new ArrayList<Integer>();

			MainActivity.mDbHelper.open();
			Cursor userList = MainActivity.mDbHelper
					.get_Bible_Search(edit_searchBible_result.getText()
							.toString());
			// moveToFirst runs before the count check. The do-while then reads the first row and
			// advances until moveToNext returns false. Zero rows give an empty list.
			userList.moveToFirst();

			if (userList.getCount() > 0) {
				do {

					// For a row with text "In the beginning", abbreviation "Gen", chapter 1 and
					// verse 1, the entry is "In the beginning  (Gen 1 : 1)".
					Name.add(userList.getString(userList
							.getColumnIndex("text"))
							+ "  ("
							+ userList.getString(userList
									.getColumnIndex("abbreviation"))
							+ " "
							+ userList.getString(userList
									.getColumnIndex("chapter"))
							+ " : "
							+ userList.getString(userList
									.getColumnIndex("verse")) + ")");
					Name_Book.add(userList.getString(userList
							.getColumnIndex("name")));
					Number_Book.add(userList.getInt(userList
							.getColumnIndex("chapter")));
				} while (userList.moveToNext());
			}
			// The cursor and the helper are closed before the adapter is built, so the list holds
			// only the copied strings.
			userList.close();
			MainActivity.mDbHelper.close();

			StableArrayAdapter adapter1 = new StableArrayAdapter(getActivity(),
					android.R.layout.simple_list_item_1, Name);
			((ListView) rootView.findViewById(R.id.list_search))
					.setAdapter(adapter1);

			((ListView) rootView.findViewById(R.id.list_search))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {
							HolyBibleContent newFragment = new HolyBibleContent();
							Bundle args = new Bundle();
							args.putString("Book_Name",
									Name_Book.get(position));
							// The chapter becomes a zero-based index, so chapter 1 is sent as
							// Index 0.
							args.putInt("Index",
									Number_Book.get(position) - 1);
							newFragment.setArguments(args);
							FragmentTransaction transaction = getFragmentManager()
									.beginTransaction();

							transaction.replace(R.id.frame_container,
									newFragment);
							// The back stack entry lets Back return to these results.
							transaction.addToBackStack(null);
							transaction.commit();

						}

					});
		} else {
			Toast.makeText(getActivity(), getString(R.string.insert_search_text),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gives each row an id taken from its text, so the ids stay stable as hasStableIds promises.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String> {

		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public StableArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				// When two rows have the same text, the later put overwrites the earlier one, so
				// both share the later index as their id.
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			// The id comes from the map built in the constructor, not from the position passed in.
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
}
