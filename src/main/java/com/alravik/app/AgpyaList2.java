/*
 * Shows one prayer: the "pray_name" argument becomes the title, and the "pra_title" values of that
 * prayer's rows, read through the shared static MainActivity.mDbHelper, fill a list. Tapping a row
 * opens AgpyaContent with that row's position and the same prayer name. The helper is shared with
 * other screens, so Read_Prays builds and opens its own before reading and closes it afterwards.
 */
package com.alravik.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgpyaList2 extends  Fragment {
    View rootView;
    private String current_pray_name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be inflated first, because every findViewById below and in Read_Prays goes
        // through it.
        setContent(inflater, container);

        Bundle args = getArguments();
        if(args != null)
            current_pray_name = args.getString("pray_name");


        ((TextView)rootView.findViewById(R.id.agpyalist2title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        ((TextView)rootView.findViewById(R.id.agpyalist2title)).setText(current_pray_name);

        Read_Prays();


        return rootView;
    }

    private void setContent(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_agpya_list2, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try {
            // A fresh adapter is built on each resume but not opened here, and construction errors
            // are only printed.
            MainActivity.mDbHelper = new TestAdapter(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Read_Prays()
    {
        try {
            // If building or opening throws, a new adapter is built and opened once more. A second
            // failure that is not an SQLException leaves this method, because the outer handler
            // catches only SQLException.
            try{
                MainActivity.mDbHelper = new TestAdapter(getActivity());
                MainActivity.mDbHelper.open();
            }catch (Exception e) {
                MainActivity.mDbHelper = new TestAdapter(getActivity());
                MainActivity.mDbHelper.open();
            }


            List<String> list = new ArrayList<String>();

            Cursor userList = MainActivity.mDbHelper.get_pray_content(current_pray_name);

            // With zero rows the count check skips the do-while and the list stays empty.
            userList.moveToFirst();
            if (userList.getCount() > 0) {
                do {
                    list.add(userList.getString(userList.getColumnIndex("pra_title")));
                } while (userList.moveToNext());
            }
            MainActivity.mDbHelper.close();

            StableArrayAdapter adapter = new StableArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, list);
            ((ListView) rootView.findViewById(R.id.listview2Pray)).setAdapter(adapter);

            ((ListView) rootView.findViewById(R.id.listview2Pray)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    AgpyaContent newFragment = new AgpyaContent();
                    Bundle args = new Bundle();
                    // The position is passed rather than the title, so AgpyaContent locates the
                    // entry by its index in the query order.
                    args.putInt("position", position);
                    args.putString("pray_name", current_pray_name);
                    newFragment.setArguments(args);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_container, newFragment);
                    // Putting this transaction on the back stack lets back return to this list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });


        }
        catch (SQLException e)
        {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Item ids come from a title-to-index map built once at construction, which lets hasStableIds
     * report true.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            // Later duplicates overwrite earlier ones, so titles ["A","B","A"] give A→2 and B→1.
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);

            }
        }

        @Override
        public long getItemId(int position) {

            String item = getItem(position);
            // The lookup is by text, so with the example above getItemId(0) returns 2.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
