package com.valrilin.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alravik.app.Be2engylakContentFragment;
import com.alravik.app.Be2engylakEhfazFragment;
import com.alravik.app.Be2engylakHeaderFragment;
import com.alravik.app.Be2engylakTrainingFragment;

/**
 * The four pages of the selected study item: header, content, training and the Ehfaz (save) page.
 * Pages carry the tag "android:switcher:<pager id>:<index>", which
 * Be2engylakFragmentActivity looks up.
 */
public class Be2engylakFragmentAdapter extends FragmentPagerAdapter {

	private Fragment[] pages = new Fragment[] { new Be2engylakHeaderFragment(), new Be2engylakContentFragment(),
			new Be2engylakTrainingFragment(), new Be2engylakEhfazFragment() };
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public Be2engylakFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return pages[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The page currently live at position, or null when the pager holds none there.
	 */
	public Fragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}
}
