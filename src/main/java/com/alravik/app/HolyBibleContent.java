/*
 * Shows the chapters of one book as ViewPager pages, each page a MyFragment holding a chapter
 * label and its joined verses. onCreateView copies the book name and index from the arguments into
 * static fields. GetContent then queries the shared helper and groups rows into pages by chapter,
 * and the list is reversed and given to MyPageAdapter. Because Book_Nmae and Position are static,
 * an instance without arguments reuses the last values.
 */
package com.alravik.app;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HolyBibleContent extends Fragment {

	public static String Book_Nmae = "";
	public static int Position = 1;
	MyPageAdapter pageAdapter;
	List<Fragment> fList = new ArrayList<Fragment>();
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		setContent(inflater, container);
		
		Bundle args = this.getArguments();
		if(args!=null)
		{
			Book_Nmae = args.getString("Book_Name");
			// Position is passed to get_Specific_Book_of and also chooses the page shown first.
			Position = args.getInt("Index");
		}
		List<Fragment> fragments = GetContent();
		// The pages are reversed, so the last chapter comes first. With 5 pages and Position 1,
		// the pager opens at 5-1-1 = 3, which is the second page in the original order.
		Collections.reverse(fragments);
		pageAdapter = new MyPageAdapter(getActivity()
				.getSupportFragmentManager(), fragments);

		ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewpagerHoly);
		// The pager is emptied and its adapter cleared before the new adapter is attached.
		pager.removeAllViews();
		pager.setAdapter(null);
		pager.setAdapter(pageAdapter);
		
		// Pages are reversed, so count the position from the end
		pager.setCurrentItem((fragments.size()-1)-Position);
		
		pager.refreshDrawableState();
		pager.invalidate();
		
		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.activity_holy_bible_content, container, false);
		
	}
	
	private List<Fragment> GetContent(){
		
		fList.clear();
		fList = new ArrayList<Fragment>();
		// counter is the number of the chapter whose verses are being collected in temp.
		int counter = 1;
		int b_id = 0;
		int ch = 0;
		try 
		{
			try {
				
				
				try {
					MainActivity.mDbHelper = new TestAdapter(getActivity());
					MainActivity.mDbHelper.open();

				} catch (Exception e) {
					MainActivity.mDbHelper = new TestAdapter(getActivity());
					MainActivity.mDbHelper.open();
				}
			} catch (Exception e2) {
				// If opening fails twice, the result is a single page whose text is Exception.
				fList.add(MyFragment.newInstance("Exception", 0, 0, "Holy"));
				return fList;
			}
			Cursor userList = MainActivity.mDbHelper.get_Specific_Book_of(Book_Nmae, Position);
			userList.moveToFirst();

			String temp = "";
			do {
				

				// A row whose chapter differs from counter closes the collected page, labelled
				// with counter and tagged with this row's book id and chapter; temp then restarts
				// with this row's verse. For example, rows with chapters 1, 1 and 2 make page 1
				// when the first chapter-2 row is reached.
				if (userList.getInt(userList.getColumnIndex("chapter")) != counter) {

					fList.add(MyFragment.newInstance("إصحاح " + counter + "\n" + temp, userList
									.getInt(userList.getColumnIndex("book_id")),
									userList.getInt(userList.getColumnIndex("chapter")), "Holy"));

					// Track the current book and chapter
					b_id=userList.getInt(userList.getColumnIndex("book_id"));
					ch=userList.getInt(userList.getColumnIndex("chapter"));
					// counter advances by one on each change, so each change adds exactly one
					// page.
					counter++;
					String verseText = userList.getString(userList.getColumnIndex("Verse"));
					String[] Spliter_Content = verseText.split("\n");
					// Text with no newline becomes the verse value, a space and the text. With
					// "A\nB" and verse 7, the result is "A\n7 B\n", and any parts after the second
					// are dropped.
					if (Spliter_Content.length == 1) {
						temp = userList.getString(userList.getColumnIndex("verse"))
								+ " "
								+ Spliter_Content[0]
										+ "\n";
					} else {
						if (Spliter_Content.length > 1) {
							temp = Spliter_Content[0]
									+ "\n"
									+ userList.getString(userList
											.getColumnIndex("verse")) + " "
											+ Spliter_Content[1] + "\n";
						}
					}
				} else {

					
					// Track the current book and chapter
					b_id=userList.getInt(userList.getColumnIndex("book_id"));
					ch=userList.getInt(userList.getColumnIndex("chapter"));
					
					String verseText = userList.getString(userList
							.getColumnIndex("Verse"));
					String[] Spliter_Content = verseText.split("\n");
					if (Spliter_Content.length == 1) {

						temp += userList.getString(userList.getColumnIndex("verse"))
								+ " "
								+ Spliter_Content[0]
										+ "\n";
					} else {
						if (Spliter_Content.length > 1) {
							temp +=Spliter_Content[0]
											+ "\n"
											+ userList.getString(userList
													.getColumnIndex("verse"))
													+ " " + Spliter_Content[1] + "\n";
						}
					}
				}
			} while (userList.moveToNext());

			// The last page is added after the loop, tagged with the last row's book id and
			// chapter plus one, matching the pages added inside the loop.
			fList.add(MyFragment.newInstance("إصحاح " + counter + "\n" + temp, b_id , (ch+1), "Holy"));
			return fList;
			
			
		} catch (Exception e) {
			// Any other error appends an Exception page after the pages already built.
			fList.add(MyFragment.newInstance("Exception", 0, 0, "Holy"));
			
			
		}
		return fList;
	}

	

	

	

}
