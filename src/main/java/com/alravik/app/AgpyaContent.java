/*
 * Shows the text of one prayer as swipeable pages. onCreateView reads the prayer name and start
 * position from the arguments. GetContent then turns each row of the database cursor for that
 * prayer into a MyFragment page holding title, newline and text. The pages reach a ViewPager
 * through MyPageAdapter. Database access goes through the static MainActivity.mDbHelper, which
 * this class replaces with a new TestAdapter on each load and each resume.
 */
package com.alravik.app;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgpyaContent extends Fragment {

	View rootView;
	int Size = 24;
	String current_pray_name = "";

	int current_position = 1;
	List<Fragment> fList = new ArrayList<Fragment>();

	MyPageAdapter pageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setContent(inflater, container);

		Bundle args = this.getArguments();
		if (args != null) {
			current_pray_name = args.getString("pray_name");
			// Without arguments the defaults stay, an empty name and position 1; with arguments
			// but no "position" key, getInt gives 0.
			current_position = args.getInt("position");
		}

		List<Fragment> fragments = GetContent();
		// Pages are reversed so the selected position counts from the end
		Collections.reverse(fragments);

		this.pageAdapter = new MyPageAdapter(getActivity()
				.getSupportFragmentManager(), fragments);

		ViewPager pager = (ViewPager) rootView
				.findViewById(R.id.viewpagerAgpya);
		pager.removeAllViews();
		pager.setAdapter(null);
		pager.setAdapter(this.pageAdapter);
		// Example: five pages and position 1 give item 5 - 1 - 1 = 3, which after the reversal
		// holds the second database row; position 0 gives item 4, the first row.
		pager.setCurrentItem(fragments.size() - 1 - current_position);

		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.activity_agpya_content, container,
				false);
	}

	private List<Fragment> GetContent() {

		fList.clear();
		fList = new ArrayList<Fragment>();

		try {

			MainActivity.mDbHelper = new TestAdapter(getActivity());
			MainActivity.mDbHelper.open();

		} catch (Exception e) {
			// If opening fails, one more attempt is made, and a second failure yields a single
			// "Exception" page instead of content.
			try {
				MainActivity.mDbHelper = new TestAdapter(getActivity());
				MainActivity.mDbHelper.open();
			} catch (Exception ee) {
				ee.printStackTrace();
				fList.add(MyFragment.newInstance("Exception", 0, 0, "Agpya"));
				return fList;
			}
		}

		try {
			Cursor userList = MainActivity.mDbHelper
					.get_pray_content(current_pray_name);
			// Any failure while reading rows ends in the catch, which appends an "Exception" page
			// after any pages already added. An empty cursor also lands there, because getString
			// has no row to read.
			userList.moveToFirst();
			do {
				fList.add(MyFragment.newInstance(
						userList.getString(userList.getColumnIndex("pra_title"))
								+ "\n"
								+ userList.getString(userList
										.getColumnIndex("pra_text")), 0, 0,
						"Agpya"));
			} while (userList.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			fList.add(MyFragment.newInstance("Exception", 0, 0, "Agpya"));
		}

		return fList;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {

			MainActivity.mDbHelper = new TestAdapter(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float offset,
				int offsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			return false;
		}

	};
}
