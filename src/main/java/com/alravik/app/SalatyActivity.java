/*
 * Home fragment with two actions. One opens AgpyaActivity with a prayer number chosen from the
 * current hour; the other opens NotesListActivity. Both replace frame_container and go on the back
 * stack. currentPrayerTime is set once per view creation and not refreshed, so a later tap uses
 * the hour at which the view was built. Back, from the button or the hardware key, pops the back
 * stack or finishes the activity.
 */
package com.alravik.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

public class SalatyActivity extends Fragment {
	View rootView;
	private TextView aalamnyAsalyButton;
	private String aalamnyAsalyButtonText;
	private int screenSize;
	private int currentPrayerTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;	
		setContent(inflater, container);
		// Runs before the click listener is wired, so currentPrayerTime is already set by the time
		// a tap can read it.
		setAalamnyAsalayButtonText();
		aalamnyAsalyButton();
		taamolatyButton();
		backBtnAction();
		return rootView;
	}

	// Picks the prayer (1, 2 or 3) that matches the current hour of the day
	private void setAalamnyAsalayButtonText() {
		aalamnyAsalyButton = (TextView) rootView
				.findViewById(R.id.txt_aalamny_asaly);
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23 in the default time zone. Hours 0 to 13 give 1, 14 to 17
		// give 2 and 18 to 23 give 3; for example, 15 gives 2. Every hour meets one branch, so the
		// text is always set.
		int time = calendar.get(Calendar.HOUR_OF_DAY);
		if (time >= 0
				&& time < 14) {
			currentPrayerTime=1;
			aalamnyAsalyButtonText = getResources().getString(
					R.string.aalamny_asaly_bakar);
		} else if (time >= 14
				&& time < 18) {
			currentPrayerTime=2;
			aalamnyAsalyButtonText = getResources().getString(
					R.string.aalamny_asaly_gorob);
		} else if (time >= 18) {
			currentPrayerTime=3;
			aalamnyAsalyButtonText = getResources().getString(
					R.string.aalamny_asaly_noom);
		}

		aalamnyAsalyButton.setText(aalamnyAsalyButtonText);

	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.salaty_activity, container, false);
	}

	public void aalamnyAsalyButton() {
		// This local ImageButton is btn_aalamny_asaly, a different view from the txt_aalamny_asaly
		// TextView held in the field of the same name.
		ImageButton aalamnyAsalyButton = (ImageButton) rootView.findViewById(R.id.btn_aalamny_asaly);
		aalamnyAsalyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				AgpyaActivity newFragment = new AgpyaActivity();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				Bundle args = new Bundle();
				// The prayer number travels to AgpyaActivity under the key "Oskofay".
				args.putInt("Oskofay", currentPrayerTime);
				newFragment.setArguments(args);
				transaction.replace(R.id.frame_container, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();

			}
		});
	}

	public void taamolatyButton() {
		ImageButton taamolatyButton = (ImageButton) rootView.findViewById(R.id.btn_taamolaty);
		taamolatyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new NotesListActivity is created on each tap, so the notes are fetched again.
				NotesListActivity newFragment = new NotesListActivity();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				transaction.replace(R.id.frame_container, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();

			}
		});
	}

	public void backBtnAction() {
		Button backButton = (Button) rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops when the stack has an entry, otherwise finishes the host activity.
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
		// Focus is needed for the root view to receive key events; the listener is set again on
		// each resume.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
						
						// Only the back release is consumed; other events return false for default
						// handling.
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
								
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
