/*
 * Shows the selected item's title and content text and lets the user resize both one pixel at a
 * time. zoomIn and zoomOut read the current pixel sizes, apply the new ones and save them under
 * the "title" and "content" keys of the text_size preferences, which the header and training
 * fragments also use. onResume reloads those sizes, applies any nonzero one and fills the text
 * from the item App currently holds. onCreateView must run first, because it opens the preferences
 * and finds the views the other methods use.
 */
package com.alravik.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrilin.beans.Eshba3B2engelkItem;

/**
 * This class used to show the Title and Content of the selected B2engelk
 * item
 */
public class Be2engylakContentFragment extends Fragment {

	/**
	 * Read again from App on every resume, so the value taken in onCreateView is replaced before
	 * any text is shown.
	 */
	private Eshba3B2engelkItem eshba3Item;

	private TextView contentContentTextView;

	private TextView titleContentTextView;

	/**
	 * Last sizes in pixels, set by the zoom methods and by onResume; zero stands for no saved
	 * size.
	 */
	private float contentTextSize;
	private float titleTextSize;

	private SharedPreferences.Editor ed;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sp = getActivity().getSharedPreferences("text_size",
				Context.MODE_PRIVATE);
		ed = sp.edit();

		View rootView = inflater.inflate(R.layout.be2engylakitem, container,
				false);

		// The views get no text here; onResume fills them.
		eshba3Item = App.getSelectedB2engelkItem();

		titleContentTextView = (TextView) rootView
				.findViewById(R.id.tv_title_header);
		contentContentTextView = (TextView) rootView
				.findViewById(R.id.tv_content_header);

		contentContentTextView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Casts whatever fragment sits in frame_container and asks it for its share
				// layout; returning true consumes the long press.
				Be2engylakFragmentActivity Be2engylak = (Be2engylakFragmentActivity) getFragmentManager()
						.findFragmentById(R.id.frame_container);
				Be2engylak.showShareLayout();
				return true;
			}
		});
		return rootView;
	}

	public void zoomIn() {
		// getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX to avoid scaling
		// it again. Example: a 48 px title becomes 49 px and 49 is saved.
		float sizeT = titleContentTextView.getTextSize();
		float sizeC = contentContentTextView.getTextSize();
		contentTextSize = sizeC + 1;
		titleTextSize = sizeT + 1;
		titleContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				titleTextSize);
		contentContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				contentTextSize);
		ed.putFloat("title", titleTextSize);
		ed.putFloat("content", contentTextSize);
		// commit writes to disk before returning, so the saved size is in place before the next
		// resume reads it.
		ed.commit();
	}

	public void zoomOut() {
		float sizeT = titleContentTextView.getTextSize();
		float sizeC = contentContentTextView.getTextSize();
		// Nothing bounds the result, so each call takes one more pixel off both sizes.
		contentTextSize = sizeC - 1;
		titleTextSize = sizeT - 1;
		titleContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				titleTextSize);
		contentContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				contentTextSize);
		ed.putFloat("title", titleTextSize);
		ed.putFloat("content", contentTextSize);
		ed.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		eshba3Item = App.getSelectedB2engelkItem();
		if (eshba3Item != null) {
			// Zero is both the default for a missing key and the reset value, so zero keeps the
			// layout's own size.
			titleTextSize = sp.getFloat("title", 0);
			contentTextSize = sp.getFloat("content", 0);
			if (titleTextSize != 0) {
				titleContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						titleTextSize);
			}
			if (contentTextSize != 0) {
				contentContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						contentTextSize);
			}
			titleContentTextView.setText(eshba3Item.getTitleContent());
			contentContentTextView.setText(eshba3Item.getContentContent());
		}
	}
}
