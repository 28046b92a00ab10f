/*
 * A fragment that is a navigation hub: it inflates one layout and wires its buttons and images so
 * that each tap swaps a new fragment into frame_container. The "old" and "new" buttons open
 * HolyBible with B_Type 1 or 2, the search button opens Search_Result with the typed text, and the
 * mark image opens BookComment. Each of these swaps goes on the back stack. The two book images
 * forward their taps to the matching buttons. While the fragment is resumed, releasing the back
 * key puts a fresh MainActivity fragment in the container and clears the back stack. Fill_Comment
 * can also fill a list with stored verse comments that open HolyBibleContent at the chosen
 * chapter.
 */
package com.alravik.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookType extends Fragment {
    /************** Variables Declarations ***************/

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation must come first because every OnClick_ method finds its views in rootView,
        // which is null until setContent runs.
        setContent(inflater, container);
        OnClick_Old();
        OnClick_New();
        OnClick_Search();
        // The image listeners look up their button only when tapped and call performClick on it,
        // so the order of these calls does not matter and a tap on the image does the same as a
        // tap on the button.
        OnClick_ImgOld();
        OnClick_ImgNew();
        OnClick_Img_mark();
        return rootView;
    }


    private void setContent(LayoutInflater inflater, ViewGroup container) {
        // Passing false for attachToRoot is needed because the fragment manager adds the returned
        // view itself; container only supplies layout parameters.
        rootView = inflater.inflate(R.layout.activity_book_type, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view must be focusable in touch mode and hold focus, or the key listener never
        // receives the back key. This is done in onResume because getView is only non-null after
        // onCreateView has returned.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of back is consumed, so one press acts once; back key-down and
                // every other key return false so they keep their normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentManager fragmentManager;

                    fragmentManager = getActivity().getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // MainActivity is used here as a Fragment, since replace only accepts one, and
                    // a new instance is built on each back press.
                    MainActivity fragment = new MainActivity();

                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    fragmentTransaction.commit();

                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back
                    // stack, so after returning to the start screen there are no earlier screens
                    // to go back to; the replace above is not added to the stack either.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    private void OnClick_Old() {
        Button Btn_Book = (Button) rootView.findViewById(R.id.btn_Old);
        Btn_Book.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Create new fragment and transaction
                HolyBible newFragment = new HolyBible();
                Bundle args = new Bundle();
                // This button passes 1 under B_Type; OnClick_New is identical except that it
                // passes 2.
                args.putInt("B_Type", 1);
                newFragment.setArguments(args);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.frame_container, newFragment);
                // Because of the back stack entry, back pressed inside HolyBible reverses the
                // replace and brings this fragment back.
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });
    }

    private void OnClick_ImgOld() {
        ImageView Img_book = (ImageView) rootView.findViewById(R.id.Img_Old);
        Img_book.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is looked up at tap time, so this keeps working as long as btn_Old
                // exists in the layout.
                Button Btn_book = (Button) rootView.findViewById(R.id.btn_Old);
                Btn_book.performClick();
            }
        });
    }

    /************************************************************************/
    private void OnClick_Img_mark() {
        ImageView Btn_Book = (ImageView) rootView.findViewById(R.id.Img_mark);
        Btn_Book.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Create new fragment and transaction
                BookComment newFragment = new BookComment();
                // BookComment is opened without arguments, unlike the two book buttons.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.frame_container, newFragment);
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });
    }
    /************************************************************************/

    private void OnClick_ImgNew() {
        ImageView Img_book = (ImageView) rootView.findViewById(R.id.Img_New);
        Img_book.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Button Btn_book = (Button) rootView.findViewById(R.id.btn_New);
                Btn_book.performClick();
            }
        });
    }

    private void OnClick_New() {
        Button Btn_Book = (Button) rootView.findViewById(R.id.btn_New);
        Btn_Book.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Create new fragment and transaction
                HolyBible newFragment = new HolyBible();
                Bundle args = new Bundle();
                // Same flow as OnClick_Old, differing only in this B_Type value of 2.
                args.putInt("B_Type", 2);
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.frame_container, newFragment);
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });
    }

    private void OnClick_Search() {
        Button Btn_Search = (Button) rootView.findViewById(R.id.btn_searchBible);
        Btn_Search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Create new fragment and transaction
                Search_Result newFragment = new Search_Result();
                Bundle args = new Bundle();
                // The text is read at tap time and passed unchanged, with no trimming, so an empty
                // field sends an empty S_Text.
                args.putString("S_Text", ((EditText) rootView.findViewById(R.id.id_searchBible)).getText().toString());
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.frame_container, newFragment);
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });
    }

    /**
     * This adapter gives each row an id equal to the index its string had in the list passed to
     * the constructor, and declares those ids stable. With duplicate strings the loop overwrites
     * earlier entries, so for ["a","b","a"] both positions 0 and 2 get id 2.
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
            // The id is found by the row's text, not by its position, which is why duplicate texts
            // share one id.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * One loop over the cursor returned by get_Bible_Comment fills three parallel lists, so index
     * i in Name, Name_Book and Number_Book always describes the same row. That lets the click
     * handler use the clicked position directly.
     */
    private void Fill_Comment() {
        List<String> Name = new ArrayList<String>();
        final ArrayList<String> Name_Book = new ArrayList<String>();
        final ArrayList<Integer> Number_Book = new ArrayList<Integer>();
        MainActivity.mDbHelper.open();
        Cursor userList = MainActivity.mDbHelper.get_Bible_Comment();
        // moveToFirst followed by a do-while reads the first row before advancing. The count check
        // keeps an empty result from reading a row at all, and in that case the list stays empty.
        userList.moveToFirst();
        if (userList.getCount() > 0)
            do {

                // Each label is the text followed by the reference; for text "T", abbreviation
                // "X", chapter 3 and verse 5 the row shows "T  (X 3 : 5)".
                Name.add(userList.getString(userList.getColumnIndex("text")) + "  (" + userList.getString(userList.getColumnIndex("abbreviation"))
                        + " " + userList.getString(userList.getColumnIndex("chapter")) + " : " + userList.getString(userList.getColumnIndex("verse")) + ")");
                Name_Book.add(userList.getString(userList.getColumnIndex("name")));
                Number_Book.add(userList.getInt(userList.getColumnIndex("chapter")));
            } while (userList.moveToNext());
        final StableArrayAdapter adapter1 = new StableArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_1,
                Name);
        ListView listView = (ListView) rootView.findViewById(R.id.list_comment);
        listView.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Create new fragment and transaction
                HolyBibleContent newFragment = new HolyBibleContent();
                Bundle args = new Bundle();
                args.putString("Book_Name", Name_Book.get(position));
                // The stored chapter is turned into a zero-based index, so chapter 3 is passed as
                // Index 2.
                args.putInt("Index", Number_Book.get(position) - 1);
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.frame_container, newFragment);
                // The back stack entry lets back return from the chapter to this list.
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }

        });
    }

}
