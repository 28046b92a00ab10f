/*
 * Adapter that shows book_data items as rows, bolding and colouring the names whose star is 1, and
 * opens HolyBibleContent for a row when it is tapped. The list is a static field that the
 * constructor overwrites, so every instance and any reader of book_dapter.list share the list
 * passed most recently.
 */
package com.alravik.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class book_dapter  extends BaseAdapter
{
	private Context context;
	public static ArrayList<book_data> list = new ArrayList<book_data>();
	LayoutInflater inflater ;

	/**
	 * context must be a FragmentActivity, because row clicks cast it to reach the support fragment
	 * manager.
	 */
	public book_dapter(ArrayList<book_data> list,Context context) 
	{
		book_dapter.list= list;
		this.context =context;
	}
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		// The row position doubles as the id.
		return pos;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call, and convertView is not reused.
        View view = inflater.inflate(R.layout.book_list, null);
        
        ((TextView) view.findViewById(R.id.id_book)).setText(list.get(position).get_Es7a7name());
        
        // Only a star of exactly 1 marks a row; any other value keeps the layout's default
        // styling.
        if(list.get(position).get_star()==1)
        {
	        ((TextView) view.findViewById(R.id.id_book)).setTypeface(Typeface.DEFAULT_BOLD);
	        ((TextView) view.findViewById(R.id.id_book)).setTextColor(Color.parseColor("#019cba"));
	        ((TextView) view.findViewById(R.id.mark)).setBackgroundColor(Color.parseColor("#d8c204"));
	    	notifyDataSetChanged();
        }
        
        ((LinearLayout) view.findViewById(R.id.id_layout_book)).setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				// Passes the book name and the row position as Index; the transaction goes on the
				// back stack, so back returns to this list.
				HolyBibleContent newFragment = new HolyBibleContent();
	            Bundle args =  new Bundle();
	            args.putString("Book_Name",list.get(position).get_book_name());
				args.putInt("Index",position);
				newFragment.setArguments(args);
	            FragmentTransaction   transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.frame_container, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
        
	return view;
    }
}
