/*
 * Lists prayer names read from the database and opens the chosen prayer. Read_Prays opens a new
 * TestAdapter as MainActivity.mDbHelper, copies the "pray_name_ar" column into a list, closes the
 * helper and binds the names to a ListView through StableArrayAdapter. Tapping a name replaces the
 * frame container with AgpyaList2, passes the name as "pray_name" and adds that step to the back
 * stack. onResume makes the back key clear the back stack and show MainActivity in the same
 * container.
 */
package com.alravik.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgpyaList extends Fragment {

	View rootView;
	final ArrayList<String> list = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setContent(inflater, container);
		((TextView) rootView.findViewById(R.id.agpyatitle)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 24);
		Read_Prays();

		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.activity_agpya_list, container,
				false);
	}

	private void Read_Prays() {

		try {
			// Opening is tried twice. An SQLException from the second try, or from the query,
			// reaches the outer catch and shows its message as a toast, while other exception
			// types propagate.
			try {

				MainActivity.mDbHelper = new TestAdapter(getActivity());
				MainActivity.mDbHelper.open();
			} catch (Exception x) {
				MainActivity.mDbHelper = new TestAdapter(getActivity());
				MainActivity.mDbHelper.open();
			}

			List<String> prays = new ArrayList<String>();
			Cursor userList = MainActivity.mDbHelper.get_pray_name();
			userList.moveToFirst();
			// The count check keeps an empty result from reading a row, which leaves the list
			// empty.
			if (userList.getCount() > 0) {
				do {
					prays.add(userList.getString(userList
							.getColumnIndex("pray_name_ar")));
				} while (userList.moveToNext());
			}

			// The names are copied out before closing, so the adapter never touches the cursor.
			MainActivity.mDbHelper.close();

			final StableArrayAdapter adapter = new StableArrayAdapter(
					getActivity(), android.R.layout.simple_list_item_1, prays);
			((ListView) rootView.findViewById(R.id.listviewPray))
					.setAdapter(adapter);
			((ListView) rootView.findViewById(R.id.listviewPray))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {

							Fragment newFragment = new AgpyaList2();
							Bundle args = new Bundle();
							// The tapped name string itself is passed, not a row id.
							args.putString(
									"pray_name",
									((ListView) rootView
											.findViewById(R.id.listviewPray))
											.getItemAtPosition(position)
											.toString());
							newFragment.setArguments(args);
							FragmentTransaction transaction = getFragmentManager()
									.beginTransaction();

							// Replace whatever is in the fragment_container
							// view
							// with this fragment,
							// and add the transaction to the back stack
							transaction.replace(R.id.frame_container,
									newFragment);
							transaction.addToBackStack(null);

							// Commit the transaction
							transaction.commit();
						}
					});

		} catch (SQLException e) {
			Toast.makeText(getActivity(), e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {

			MainActivity.mDbHelper = new TestAdapter(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acting only on ACTION_UP keeps one back press from firing twice for its down and
				// up events.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {

					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					// MainActivity is placed as a fragment in the same container. The pop with a
					// null name and POP_BACK_STACK_INCLUSIVE then clears every back-stack entry.
					MainActivity fragment = new MainActivity();
					fragmentTransaction.replace(R.id.frame_container, fragment);
					fragmentTransaction.commit();
					fragmentManager.popBackStack(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Maps each name to its list index so item ids follow the text. Duplicate names keep the last
	 * index, so equal names share one id.
	 */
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
			// Example: names A, B, A give the map A→2 and B→1, so positions 0 and 2 both report id
			// 2.
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}

}
