/*
 * Inflates the More screen's layout and wires its single button, which swaps ContactUsActivity
 * into R.id.frame_container and records the change on the back stack so that back returns here.
 * setContent must run before contactUsButtonAction, because the button is looked up in rootView.
 */
package com.alravik.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * "More" screen (drawer position 4). Its button opens ContactUsActivity on the back stack.
 */
public class MoreActivity extends Fragment {

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContent(inflater, container);
		contactUsButtonAction();
		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.activity_more, container, false);
	}

	public void contactUsButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_contact_us);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUsActivity newFragment = new ContactUsActivity();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				// replace removes this screen from frame_container, and addToBackStack(null) lets
				// the back key undo that replace and bring this screen back.
				transaction.replace(R.id.frame_container, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
	}
}
