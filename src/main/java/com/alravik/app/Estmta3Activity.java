/*
 * Menu fragment with two buttons that each replace the contents of frame_container with another
 * fragment, Esma3Activity or ShoufActivity. Both transactions go onto the back stack, so back
 * returns here. Its own back button pops the stack, or finishes the activity when nothing is
 * stacked.
 */
package com.alravik.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Estmta3Activity extends Fragment {
	View rootView;
	
	@SuppressWarnings("unused")
	private int screenSize;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenSize = getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK;

		setContent(inflater, container);
		// The method reference matches View.OnClickListener, so esmaaButtonAction takes the
		// clicked View.
		rootView.findViewById(R.id.btn_esmaa).setOnClickListener(this::esmaaButtonAction);
		shoufButtonAction();
		rootView.findViewById(R.id.btn_back).setOnClickListener(this::backBtnAction);
		return rootView;
	}
	
	private void setContent(LayoutInflater inflater, ViewGroup container){		
		rootView = inflater.inflate(R.layout.estmtaa_activity, container, false);
	}
	
	public void esmaaButtonAction(View v){		
		// addToBackStack(null) lets popBackStack return to this menu.
		getFragmentManager().beginTransaction().replace(R.id.frame_container, new Esma3Activity()).addToBackStack(null).commit();
	}
	
	public void shoufButtonAction(){
		Button btn_shouf = (Button) rootView.findViewById(R.id.btn_shouf);
		
		btn_shouf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction().replace(R.id.frame_container, new ShoufActivity()).addToBackStack(null).commit();				
			}
		});
	}

	public void backBtnAction(View v) {
		// With an empty back stack there is no fragment to return to, so the activity is closed
		// instead.
		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
		else
			getActivity().finish();
	}
	
}
