/*
 * Shows the selected item's title and an image loaded with Picasso, sized to a fixed pixel width
 * chosen from the screen-size and density buckets. onCreateView records the screen size and finds
 * the views. onResume sets the title and starts a load into mTarget, whose onBitmapLoaded passes
 * the bitmap to showImage. showImage picks the width, derives the height from the bitmap's aspect
 * ratio, applies both to the image view's layout params and then sets the bitmap. A long press on
 * the image asks the fragment in frame_container to show its share layout.
 */
package com.alravik.app;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilin.app.util.Utils;
import com.valrilin.beans.Eshba3B2engelkItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * This class show the Ehfaz of the item of B2engelk
 */
public class Be2engylakEhfazFragment extends Fragment {

	private Eshba3B2engelkItem eshba3Item;

	private TextView ehfazTitleTextView;

	private ImageView ehfazImageView;

	/**
	 * One of the SCREENLAYOUT_SIZE constants, or the undefined value when the device reports none.
	 */
	private int screenSize;

	/**
	 * Kept across loads. If a screen size matches no branch in showImage, the values from the
	 * previous load are used again, which are zero on the first load.
	 */
	private float imageWidth;
	private float imageHeight;

	/**
	 * Held in a field so the target stays reachable while the load runs; Picasso keeps only a weak
	 * reference to a Target.
	 */
	MyTargetClass mTarget = new MyTargetClass();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.be2engylak_ehfaz_item,
				container, false);
		// Masks the size bucket out of screenLayout so showImage can compare it with the
		// SCREENLAYOUT_SIZE constants.
		screenSize = getActivity().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		ehfazTitleTextView = (TextView) rootView
				.findViewById(R.id.tv_title_header);
		ehfazImageView = (ImageView) rootView.findViewById(R.id.iv_content);

		ehfazImageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Be2engylakFragmentActivity Be2engylak = (Be2engylakFragmentActivity) getFragmentManager()
						.findFragmentById(R.id.frame_container);
				// Returning true consumes the long press.
				Be2engylak.showShareLayout();
				return true;
			}
		});
		return rootView;
	}

	public class MyTargetClass implements Target {

		/**
		 * On failure nothing changes, and the image view keeps whatever it showed before.
		 */
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			showImage(bitmap);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		/**
		 * Sizes the image view by screen size and density, keeping the
		 * bitmap's aspect ratio, then shows the bitmap
		 */
		public void showImage(Bitmap bitmap) {
			// A page already left has no screen to size the image for.
			if (!isAdded())
				return;

			float h = bitmap.getHeight();
			float w = bitmap.getWidth();

			// Height over width, so height = width × ratio. Example: a 400×300 bitmap gives 0.75.
			// On a normal mdpi screen the width is 290, so the height is 217.5, which the int cast
			// below stores as 217.
			float ratio = h / w;

			// A density bucket name, compared below with the exact strings ldpi, mdpi, hdpi, xhdpi
			// and xxhdpi.
			String density = Utils.getDisplayMetrics(getActivity());

			// The cast needs the view's layout params to be MarginLayoutParams or a subclass;
			// otherwise it throws ClassCastException.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ehfazImageView
					.getLayoutParams();

			// Small screens use 190 px for ldpi and 224.9 px for every other density.
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (density.equals("ldpi")) {
					imageWidth = 190f;
					imageHeight = imageWidth * ratio;
				} else {
					imageWidth = 224.9f;
					imageHeight = imageWidth * ratio;

				}
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (density.equals("ldpi")) {
					imageWidth = 175.5f;
					imageHeight = imageWidth * ratio;
				} else if (density.equals("mdpi")) {
					imageWidth = 290f;
					imageHeight = imageWidth * ratio;

				} else if (density.equals("hdpi")) {
					imageWidth = 450f;
					imageHeight = imageWidth * ratio;

				} else if (density.equals("xhdpi")) {
					imageWidth = 560f;
					imageHeight = imageWidth * ratio;

				} else if (density.equals("xxhdpi")) {
					imageWidth = 702f;
					imageHeight = imageWidth * ratio;

				} else {
					// Any other density: the mdpi width scaled by the screen's density.
					imageWidth = 290f * getResources().getDisplayMetrics().density;
					imageHeight = imageWidth * ratio;
				}
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				// Large screens use 480 px for hdpi and 476 px for the rest.
				if (density.equals("hdpi")) {
					imageWidth = 480f;
					imageHeight = imageWidth * ratio;

				}

				else {
					imageWidth = 476f;
					imageHeight = imageWidth * ratio;
				}
			}

			else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// Extra-large screens use 960 px for xhdpi and 624 px for the rest.
				if (density.equals("xhdpi")) {
					imageWidth = 960f;
					imageHeight = imageWidth * ratio;
				}

				else {
					imageWidth = 624f;
					imageHeight = imageWidth * ratio;

				}
			}

			// The int casts drop the fractions of both sizes.
			lp.height = (int) imageHeight;
			lp.width = (int) imageWidth;
			// The new size is applied before the bitmap is set, so the image is never laid out at
			// the old size.
			ehfazImageView.setLayoutParams(lp);
			ehfazImageView.setImageBitmap(bitmap);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		eshba3Item = App.getSelectedB2engelkItem();
		// With no selected item, neither the title nor the image changes.
		if (eshba3Item != null) {
			ehfazTitleTextView.setText(eshba3Item.getEhfazTitle());

			// A load starts on every resume. The item's image name is appended to a fixed base
			// path.
			Picasso.with(getActivity())
					.load("http://content.example/" + eshba3Item.getEhfazImage())
					.into(mTarget);

		}

	}

}
