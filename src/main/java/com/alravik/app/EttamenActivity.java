/*
 * Fragment showing eight feeling buttons, each passing a fixed id from 1 to 8 to
 * startIntentWithBundel. The ids match the 1–8 cases that EtammenBroadCast.getFeeling maps to
 * feelings_array indexes 0–7. A press takes effect only while the "etamen_status" preference is
 * true; that receiver sets it to true. An active press clears the saved EtamenItem and writes the
 * id to the default preferences. It then opens EttamenMsgActivity with the id as its "FeelingId"
 * argument.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.valrilin.beans.EtamenItem;
import com.valrilin.services.SavePrefs;

public class EttamenActivity extends Fragment {

	View rootView;
	/**
	 * Shared editor for the default preferences, used by startIntentWithBundel to store the chosen
	 * id.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setContent(inflater, container);

		// Both preference fields must be set before the buttons are wired, because any click
		// writes through editor.
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = settings.edit();

		// Wiring order does not matter; each method attaches one listener to its own button.
		motazamerBtnAction();
		alanBtnAction();
		farhanBtnAction();
		motaalemBtnAction();
		khayefBrnAction();
		maleshQemaBtnAction();
		mohbatBrnAction();
		gdbanBtnAction();

		backBtnAction();
		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.ettamen_new, container, false);
	}

	public void backBtnAction() {
		Button btn_back = (Button) rootView.findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Sends feeling id 1; the seven methods below send ids 2 to 8 in the same way.
	 */
	public void motazamerBtnAction() {
		ImageButton motazamerBtnAction = (ImageButton) rootView
				.findViewById(R.id.motazamerBtnAction);
		motazamerBtnAction
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startIntentWithBundel(1);
					}
				});
	}

	public void alanBtnAction() {
		ImageButton alanBtnAction = (ImageButton) rootView
				.findViewById(R.id.alanBtnAction);
		alanBtnAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIntentWithBundel(2);
			}
		});
	}

	public void farhanBtnAction() {
		ImageButton farhanBtnAction = (ImageButton) rootView
				.findViewById(R.id.farhanBtnAction);
		farhanBtnAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIntentWithBundel(3);
			}
		});
	}

	public void motaalemBtnAction() {
		ImageButton motaalemBtnAction = (ImageButton) rootView
				.findViewById(R.id.motaalemBtnAction);
		motaalemBtnAction
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startIntentWithBundel(4);
					}
				});
	}

	public void khayefBrnAction() {
		ImageButton khayefBrnAction = (ImageButton) rootView
				.findViewById(R.id.khayefBrnAction);
		khayefBrnAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIntentWithBundel(5);
			}
		});
	}

	public void maleshQemaBtnAction() {
		ImageButton maleshQemaBtnAction = (ImageButton) rootView
				.findViewById(R.id.maleshQemaBtnAction);
		maleshQemaBtnAction
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startIntentWithBundel(6);
					}
				});
	}

	public void mohbatBrnAction() {
		ImageButton mohbatBtnAction = (ImageButton) rootView
				.findViewById(R.id.mohbatBrnAction);
		mohbatBtnAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIntentWithBundel(7);
			}
		});
	}

	public void gdbanBtnAction() {
		ImageButton gdbanBtnAction = (ImageButton) rootView
				.findViewById(R.id.gdbanBtnAction);
		gdbanBtnAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIntentWithBundel(8);
			}
		});
	}

	private void startIntentWithBundel(int statusId) {
		// When the status is false, the press does nothing and no screen opens.
		if (buttonsAreActive()) {
			SavePrefs<EtamenItem> savePrefs = new SavePrefs<EtamenItem>(getActivity(), EtamenItem.class);
			savePrefs.save(null); // Clear the Prefernce 
			// commit() writes synchronously, so the id is stored before the next fragment starts.
			editor.putInt("felling_id", statusId).commit();

			EttamenMsgActivity newFragment = new EttamenMsgActivity();
			Bundle args = new Bundle();
			// The same id goes in the arguments, so EttamenMsgActivity can read it without the
			// preference.
			args.putInt("FeelingId", statusId);
			newFragment.setArguments(args);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.frame_container, newFragment);
			// Keeps this picker on the back stack, so back from the message screen returns here.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@SuppressLint("WorldReadableFiles")
	private boolean buttonsAreActive() {
		SharedPreferences statusPrefs = getActivity().getSharedPreferences("etamen_status",
				Activity.MODE_PRIVATE);
		// Defaults to true, so the buttons work before anything has written "etamen_status".
		return statusPrefs.getBoolean("etamen_status", true);
	}
}
