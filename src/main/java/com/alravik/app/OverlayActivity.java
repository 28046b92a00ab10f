/*
 * Inflates overlay_activity as this fragment's view and returns it. The View-taking public methods
 * are written in the shape of layout onClick handlers.
 */
package com.alravik.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OverlayActivity extends Fragment {

	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setContent(inflater, container);
		
		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		
		// With false for attach, the fragment manager adds the view; the container only supplies
		// layout parameters.
		rootView = inflater.inflate(R.layout.overlay_activity, container,
				false);

	}
	
	public void backBtnAction(View v){
		
	}
	
	public void alanBtnAction(View v){
		
	}
	
	public void motazamerBtnAction(View v){
		
	}
	
	public void motaalemBtnAction(View v){
		
	}
	
	public void maleshQemaBtnAction(View v){
		
	}
	
	public void khayefBrnAction(View v){
		
	}
	
	public void farhanBtnAction(View v){
		
	}
	
	public void gdbanBtnAction(View v){
		
	}
	
	public void mohbatBrnAction(View v){
		
	}
}
