/*
 * Shows one note's text. The caller puts the text in the "Text" argument, and onCreateView puts it
 * into tv_body. The zoom methods change the size by one pixel per call. Back, from the button or
 * the hardware key, pops the back stack or finishes the activity when the stack is empty.
 */
package com.alravik.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ReadNoteActivity extends Fragment {
	private TextView bodyTextView;
	View rootView;
	private float bodyTextSize;
	private int screenSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;		
		// Without this, onPrepareOptionsMenu is not called. That method expects the menu to
		// contain icon_zoomin and icon_zoomout, because findItem returns null for a missing item.
		this.setHasOptionsMenu(true);
		setContent(inflater, container);

		bodyTextView = (TextView) rootView.findViewById(R.id.tv_body);
		// Arguments must be set before the fragment is shown; NotesListActivity sets them with the
		// note body.
		Bundle args=getArguments();
		bodyTextView.setText(args.getString("Text"));

		rootView.findViewById(R.id.btn_back).setOnClickListener(this::backBtnAction);
		return rootView;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
	}


	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.readnote_activity, container,
				false);
	}
	
	public void backBtnAction(View v) {
		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
		else
			getActivity().finish();
	}
	
	public void refreshBtnAction(View v) {

	}
	
	public void zoomInButtonAction() {

		// getTextSize returns pixels, so setting the size in COMPLEX_UNIT_PX keeps the step exact:
		// 42px becomes 43px. The default SP unit would rescale the value by density.
		bodyTextSize = (bodyTextView.getTextSize() + 1);
		bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);

	}

	public void zoomOutButtonAction() {

		// Same pixel step downward: 42px becomes 41px.
		bodyTextSize = (bodyTextView.getTextSize() - 1);
		bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);

	}

	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
						
						// Consumes only the back release and returns true; other events return
						// false.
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
