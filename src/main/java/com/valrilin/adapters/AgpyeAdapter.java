package com.valrilin.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pages of one prayer, as handed in by AgpyaActivity (key = page index). A state adapter adds its
 * pages without the "android:switcher:<pager id>:<index>" tags, so pages of an earlier prayer left
 * in the activity's fragment manager are never taken for pages of this one, nor for the pages
 * Be2engylakFragmentActivity tags on the same pager id.
 */
public class AgpyeAdapter extends FragmentStatePagerAdapter {

	private SparseArray<Fragment> fragments;
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public AgpyeAdapter(FragmentManager fm, SparseArray<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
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
