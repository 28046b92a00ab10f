/*
 * Shows a layout whose text button and image button both open WriteNoteActivity, which is a
 * fragment, in place of the contents of frame_container. onCreateView reads the size class, calls
 * Utils.getDisplayMetrics with the activity, inflates the layout and routes both clicks to
 * write_notes. write_notes performs the replace and pushes it onto the back stack.
 */
package com.alravik.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrilin.app.util.Utils;

public class GotoNotesFragment extends Fragment {
	private int screenSize;

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one has to
	 * stay.
	 */
	public GotoNotesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		Utils.getDisplayMetrics(getActivity());
		
		
		View rootView;
		
		// Both branches inflate goto_notes_fragment, so the size class does not change the view.
		if(screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE||screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE){
			rootView = inflater.inflate(
					R.layout.goto_notes_fragment, container,
					false);
		
		}
		else{
		rootView = inflater.inflate(
				R.layout.goto_notes_fragment, container,
				false);
		
		}
		
		TextView btn_goto_notes = (TextView) rootView.findViewById(R.id.btn_goto_notes);
		btn_goto_notes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both listeners call write_notes, so the text and the image behave the same.
				write_notes();
				
			}
		});
		
		ImageButton btn_taamolaty = (ImageButton) rootView.findViewById(R.id.btn_taamolaty);
		btn_taamolaty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				write_notes();
			}
			
		});
		
		return rootView;
		
	}
	
	/**
	 * This runs from a click while the view is on screen and builds a new WriteNoteActivity on
	 * each call.
	 */
	private void write_notes() {
		Fragment newFragment = new WriteNoteActivity();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		// Replace whatever is in the frame container with this
		// fragment,
		// and add the transaction to the back stack
		transaction.replace(R.id.frame_container, newFragment);
		// Because the transaction is on the back stack, pressing Back returns from the note screen
		// to this fragment.
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	

}
