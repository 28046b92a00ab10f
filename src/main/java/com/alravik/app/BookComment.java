/*
 * Lists the rows that MainActivity's shared database helper returns from get_Bible_Comment. Each
 * row reads as its text followed by abbreviation, chapter and verse in parentheses. Tapping a row
 * opens the matching book at that chapter in HolyBibleContent. Three lists filled in step during
 * one cursor pass link a list position to its book name and chapter. MainActivity.mDbHelper must
 * be usable before this fragment builds its view.
 */
package com.alravik.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookComment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContent(inflater, container);
        // Fill_Comment needs rootView, so it runs after setContent.
        Fill_Comment();
        return rootView;

    }

    private void setContent(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(R.layout.activity_book_comment, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();


    }


    private void Fill_Comment() {
        List<String> Name = new ArrayList<String>();
        final ArrayList<String> Name_Book = new ArrayList<String>();
        final ArrayList<Integer> Number_Book = new ArrayList<Integer>();
        MainActivity.mDbHelper.open();
        Cursor userList = MainActivity.mDbHelper.get_Bible_Comment();
        // The cursor moves to the first row before the count is checked. The do-while reads that
        // row before advancing, and an empty cursor adds nothing.
        userList.moveToFirst();
        if (userList.getCount() > 0) {


            do {

                // For example, text T, abbreviation X, chapter 3 and verse 7 give "T  (X 3 : 7)".
                Name.add(userList.getString(userList.getColumnIndex("text"))+"  " +
                                "(" + userList.getString(userList.getColumnIndex("abbreviation")) + " "
                                + userList.getString(userList.getColumnIndex("chapter")) + " : "
                                + userList.getString(userList.getColumnIndex("verse")) + ")"
                );

                // Name_Book and Number_Book grow in step with Name, so index i in each list
                // describes the same row.
                Name_Book.add(userList.getString(userList.getColumnIndex("name")));
                Number_Book.add(userList.getInt(userList.getColumnIndex("chapter")));
            } while (userList.moveToNext());
        }

        final StableArrayAdapter adapter = new StableArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_1, Name);
        ((ListView) rootView.findViewById(R.id.list_comment))
                .setAdapter(adapter);

        ((ListView) rootView.findViewById(R.id.list_comment)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HolyBibleContent newFragment = new HolyBibleContent();
                Bundle args = new Bundle();
                args.putString("Book_Name", Name_Book.get(position));
                // The chapter is passed as Index counting from zero, so chapter 3 arrives as 2.
                args.putInt("Index", Number_Book.get(position) - 1);
                newFragment.setArguments(args);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Replaces the fragment in frame_container and adds the change to the back stack,
                // so Back returns to this list.
                transaction.replace(R.id.frame_container, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });


    }

    /**
     * Gives each string the id of its position, which is what lets hasStableIds return true.
     * Duplicate strings share one map entry that holds the last position, so identical rows report
     * the same id.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }


}
