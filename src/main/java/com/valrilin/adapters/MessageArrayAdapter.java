/*
 * Shows mailbox messages in a list, one row per Message, with unread rows on a gray background and
 * read rows tinted and given an open envelope icon. Tapping a row stores the message as read
 * through MessagesDataSource and repaints the row. It then swaps a ShowMessageActivity fragment
 * carrying the message id into the host's frame container. The remove icon asks for confirmation,
 * then deletes the message from the data source and from the backing list before redrawing. The
 * context passed in must be a Home, since the row click casts it to reach the fragment manager.
 */
package com.valrilin.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilin.app.model.MessagesDataSource;
import com.valrilin.beans.Message;
import com.alravik.app.Home;
import com.alravik.app.R;
import com.alravik.app.ShowMessageActivity;

import java.util.List;

public class MessageArrayAdapter extends ArrayAdapter<Message> {
    private MessagesDataSource datasource;
    private final Context context;
    private final List<Message> values;
    /**
     * Screen size bucket read once from the configuration; MarkMessageAsRead changes the icon only
     * for the four known buckets.
     */
    private int screenSize;

    public MessageArrayAdapter(Context context,List<Message> values) {
        super(context, R.layout.list_mailbox_item, values);
        this.context =  context;
        this.values = values;
        screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Message message = values.get(position);
        // The long id is narrowed to int for the fragment bundle and the delete lookup; both click
        // listeners capture this value.
        final int MessageId = (int) message.getId();
        // 1. Create inflater
        LayoutInflater inflater = ( LayoutInflater ) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView;
        rowView = inflater.inflate(R.layout.list_mailbox_item, parent, false);
        // The read state decides the row's look when it is built; a row tapped later is repainted
        // by MarkMessageAsRead without a redraw of the list.
        if (message.getIsRead())
            rowView =  MarkMessageAsRead(rowView);
        else
            rowView.setBackgroundColor(Color.parseColor("#E6E6E6"));
        // 3. Get title view from the rowView
        TextView textView = (TextView) rowView.findViewById(R.id.mail_item);
        // 4. Set the text for textView
        textView.setText(values.get(position).getTitle());
        ImageView removeButt=(ImageView) rowView.findViewById(R.id.remove_icon);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the read flag before the fragment opens; the same Message object in the
                // list is also flagged, so a later redraw keeps the read look.
                updateMessage(message);
                ShowMessageActivity newFragment = new ShowMessageActivity();
                Bundle bundle =new Bundle();
                // The fragment finds the message under the "MessageId" key.
                bundle.putInt("MessageId",MessageId);
                newFragment.setArguments(bundle);
                MarkMessageAsRead(v);
                FragmentTransaction transaction = ((Home)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, newFragment);
                // Adding the transaction to the back stack lets the back button return from the
                // message to this list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        removeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle(context.getResources().getString(R.string.delete));
                adb.setMessage(context.getResources().getString(R.string.delete_msg));
                adb.setNegativeButton("Cancel", null);
                adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh data source is opened and closed for this delete alone, and the
                        // message is looked up again by id instead of using the row's object.
                        MessagesDataSource datasource = new MessagesDataSource(context);
                        datasource.open();
                        Message message = datasource.byId(MessageId);
                        datasource.delete(message);
                        datasource.close();
                        // Removes the list entry at this row's position, then redraws so the
                        // remaining rows shift up.
                        values.remove(position);
                        MessageArrayAdapter.this.notifyDataSetChanged();
                    }});
                adb.show();
            }
        });
        // 5. return rowView
        return rowView;
    }

    /**
     * Sets isRead on the list's own Message and writes it through a data source kept in the field,
     * opening and closing it around the single update.
     */
    private void updateMessage(Message message) {
        datasource = new MessagesDataSource(context);
        datasource.open();
        message.setIsRead(true);
        datasource.update(message);
        datasource.close();
    }
    /**
     * Mark an unread message as read by changing the background color then change
     * envelope icon to open.
     */
    private View MarkMessageAsRead(View v){
        // mark read message with another color.
        v.setBackgroundColor(Color.parseColor("#FBF7D5"));
        // Every listed size sets the same open_msg drawable; an undefined size leaves the icon the
        // layout gives.
        ImageView envlop=(ImageView) v.findViewById(R.id.message_icon);
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            envlop.setImageResource(R.drawable.open_msg);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            envlop.setImageResource(R.drawable.open_msg);
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
            envlop.setImageResource(R.drawable.open_msg);
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            envlop.setImageResource(R.drawable.open_msg);

        // Returns the same view it was given, so getView can assign the result back to rowView.
        return v;
    }
}
