/*
 * Lists the books of one testament in a spinner and, for the chosen book, its chapters in a list,
 * starring the chapter saved in preferences. onCreateView inflates the layout, sets the activity
 * window to right-to-left, reads B_Type from the arguments and picks the title. FillBooks then
 * loads book names through the shared MainActivity.mDbHelper, and OnSpinnerChanged hooks Fill_List
 * to selection changes. Each selection queries the chosen book again and rebuilds the list
 * adapter. B_Type is static, so an instance created without arguments keeps the last value set.
 */
package com.alravik.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HolyBible extends Fragment {

	/**
	 * B_Type is static and shared: 1 selects the old-testament title and any other value the new
	 * one, and the value is passed to get_Names.
	 */
	public static int B_Type = 1;
	View rootView;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	final ArrayList<String> list = new ArrayList<String>();
	book_dapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContent(inflater, container);
		forceRTLIfSupported();
		
		Bundle args = this.getArguments();
		// With no arguments, the previous static value is used (1 at first).
		if(args!=null)
		{
			// If the key is absent, getInt yields 0, which selects the new-testament title.
			B_Type = args.getInt("B_Type");
		}
		// Fill_List reads the saved book and chapter from these preferences to place the star.
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = settings.edit();
		
        if (B_Type == 1)
        	((TextView)rootView.findViewById(R.id.title_holy_bible )).setText(R.string.bibleold);
        else
        	((TextView)rootView.findViewById(R.id.title_holy_bible )).setText(R.string.biblenew);

		// The spinner reports its initial selection after layout, so Fill_List also runs for the
		// first book without a tap.
		FillBooks();
		OnSpinnerChanged();
		return rootView;

	}

	 
	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.activity_holy_bible, container, false);
		
	}
	
	@Override
	public void onResume() {

		super.onResume();
		try {
			// This replaces the shared helper that Fill_List opens on later selections, and a
			// constructor failure is only logged.
			MainActivity.mDbHelper = new TestAdapter(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported() {
		// setLayoutDirection exists from API 17, so older versions are left as they are; the call
		// affects the whole activity window, not only this fragment.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getActivity().getWindow().getDecorView()
					.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

	}

	/*
	 * ___________________> OnSpinnerChanged; >>Type : Function; >> I/P : @NO;
	 * >> O/P : @NO; >> R : ^Void;
	 */

	private void OnSpinnerChanged() {

		// An error while finding the spinner or setting the listener is shown as a toast with the
		// exception's message.
		try {
			((Spinner) rootView.findViewById(R.id.sp_All))
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {
							// Fill_List reads the selected item itself, so position and id are not
							// needed here.
							Fill_List();

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}

					});

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * ___________________> Fill_List; >>Type : Function; >> I/P : @NO; >> O/P :
	 * @NO; >> R : ^Void;
	 */

	private void Fill_List() 
	{
		// The loop below leaves Number and book_id at the values of the cursor's last row.
		int Number =0;
		int book_id=0;
		int Star=0;
		
		ArrayList<book_data> Es7a7at_list = new ArrayList<book_data>();
		ArrayList<String> list_Es7a7at = new ArrayList<String>();
		try 
		{
			MainActivity.mDbHelper.open();
			Cursor userList = MainActivity.mDbHelper.get_Specific_Books(((Spinner) rootView.findViewById(R.id.sp_All)).getSelectedItem().toString());
			userList.moveToFirst();
			do {
				Number = userList.getInt(userList.getColumnIndex("number"));
				book_id =userList.getInt(userList.getColumnIndex("bid"));
			} while (userList.moveToNext());

			int rowIndex = 0;
			for (int i = 1; i <= Number; i++) 
			{
				// Ids up to 39 are compared with the book_id and chapter keys, and higher ids with
				// book_id_new and chapter_new. For example, with a saved book_id of 5 and a
				// chapter of 3, book 5 stars the row with i = 2.
				if (book_id<=39)
				{
					if (settings.getInt("book_id", 0) == book_id &&
							settings.getInt("chapter", 0) == (i+1))
					{Star=1;}	
					else
					{Star=0;}
				}
				else
				{
					if (settings.getInt("book_id_new", 0) == book_id &&
							settings.getInt("chapter_new", 0) == (i+1))
					{Star=1;}	
					else
					{Star=0;}
				}
				
				// The label is a fixed word followed by the chapter number i, counted from 1.
				list_Es7a7at.add("إصحاح " + i);
				// rowIndex is the zero-based row position, always i-1.
				Es7a7at_list.add(new book_data(((Spinner) rootView.findViewById(R.id.sp_All)).getSelectedItem().toString(), rowIndex, "إصحاح " + i,Star));
				rowIndex++;
			}

		} 
		catch (Exception e) 
		{
			// After a failure, the adapter is still built from whatever rows were added before it.
			Toast.makeText(getActivity(), e.getMessage().toString(),Toast.LENGTH_LONG).show();
		}
		// A new adapter is built on every selection, replacing the whole list.
		adapter = new book_dapter(Es7a7at_list, getActivity());
		((ListView) rootView.findViewById(R.id.listviewHoly)).setAdapter(adapter);

	}

	/*
	 * ___________________> FillBooks; >>Type : Function; >> I/P : @NO; >> O/P :
	 * @NO; >> R : ^Void;
	 */

	private void FillBooks() {
		try {
			// If creating or opening the helper fails, the catch tries once more. A second failure
			// propagates, and the outer catch handles only SQLException.
			try {
				MainActivity.mDbHelper = new TestAdapter(getActivity());
				MainActivity.mDbHelper.open();
			} catch (Exception e) {
				MainActivity.mDbHelper = new TestAdapter(getActivity());
				MainActivity.mDbHelper.open();

			}
			// This local list, not the field of the same name, feeds the spinner in cursor order.
			List<String> list = new ArrayList<String>();
			Cursor userList = MainActivity.mDbHelper.get_Names(B_Type);
			userList.moveToFirst();
			do {
				list.add(userList.getString(userList.getColumnIndex("name")));
			} while (userList.moveToNext());

			Spinner spinnerBooks = (Spinner) rootView.findViewById(R.id.sp_All);

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerBooks.setAdapter(dataAdapter);
			
			// The helper is closed once the names are copied, and Fill_List opens it again when it
			// needs it.
			MainActivity.mDbHelper.close();
		} 
		catch (SQLException e) 
		{
			Toast.makeText(getActivity(), e.getMessage().toString(),Toast.LENGTH_LONG).show();
		}
	}

	private class StableArrayAdapter extends ArrayAdapter<String> {

		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public StableArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
	
}
