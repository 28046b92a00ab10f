/*
 * Shows a layout with a text button and an image that both swap the contents of frame_container
 * for a new Be2engylakFragmentActivity. onCreateView reads the screen size class, inflates the
 * layout and then wires the two click listeners. Each click builds a fresh fragment and commits a
 * replace transaction that is pushed onto the back stack, so pressing Back brings this fragment
 * back.
 */
package com.alravik.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class GotoB2engylakFragment extends Fragment {

	private int screenSize;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size class (small,
		// normal, large or xlarge) and drops the other bits packed into that field.
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		View rootView;
		
		// Both branches inflate goto_be2engylak_fragment, so the view is the same for every size
		// class.
		if(screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE||screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE){
			// attachToRoot is false because the fragment manager adds the returned view to
			// container itself.
			rootView = inflater.inflate(
					R.layout.goto_be2engylak_fragment, container,
					false);

		}
		else{
		rootView = inflater.inflate(
				R.layout.goto_be2engylak_fragment, container,
				false);
		
		}
		
		TextView gotoB2engylakButton = (TextView) rootView.findViewById(R.id.btn_goto_bengylak);
		gotoB2engylakButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// A new instance is created on each click, so each tap pushes a separate fragment.
				Fragment newFragment = new Be2engylakFragmentActivity();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				
				// Replace whatever is in the frame container with this
				// fragment,
				// and add the transaction to the back stack
				transaction.replace(R.id.frame_container, newFragment);
				// The entry has no name, and popping it restores this fragment in frame_container.
				transaction.addToBackStack(null);
				
				// Commit the transaction
				transaction.commit();
				
				
			}
		});
		
		ImageView gotoB2engylakImageView = (ImageView) rootView.findViewById(R.id.btn_day_by_day);
		gotoB2engylakImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This is the same transaction as the text button's, so the text and the image
				// lead to the same screen.
				Fragment newFragment = new Be2engylakFragmentActivity();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				
				// Replace whatever is in the frame container with this
				// fragment,
				// and add the transaction to the back stack
				transaction.replace(R.id.frame_container, newFragment);
				transaction.addToBackStack(null);
				
				// Commit the transaction
				transaction.commit();
				
				
			}
		});
		
		return rootView;
		
	}
	
	

}
