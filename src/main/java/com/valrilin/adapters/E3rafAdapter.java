/*
 * Fills a list with one row per E3rafItem, showing its title and content at font sizes read from
 * the "text_size" preferences and, when the item has a usable photo path, an image fetched through
 * Picasso. Each row gets a MyTargetClass that receives the bitmap. Its showImage sizes the image
 * view to keep the bitmap's aspect ratio. The width comes from the screen size bucket captured in
 * the constructor and the density bucket from getDisplayMetrics. The computed width and height
 * live in adapter fields that every row's target shares.
 */
package com.valrilin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilin.beans.E3rafItem;
import com.alravik.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class E3rafAdapter extends ArrayAdapter<E3rafItem> {
    private final Context context;
    private List<E3rafItem> e3rafValues;
    private TextView titleTextView;
    private TextView contentTextView;
    private ImageView dataImageView;
    /**
     * Pixel height last computed by showImage from imageWidth and the bitmap's height-to-width
     * ratio; as an adapter field it is shared by all targets and overwritten by each load in turn.
     */
    private float imageHeight;
    /**
     * Pixel width picked by showImage for the screen size and density buckets; it stays 0 until
     * the first image loads on a known screen size.
     */
    private float imageWidth;
    private int screenSize;
    /**
     * Title size in pixels, read again from preferences on every getView call; 0 stands for no
     * stored size.
     */
    private float titleTextSize;
    private float contentTextSize;
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;

    @SuppressLint("WorldReadableFiles")
    public E3rafAdapter(Context context, List<E3rafItem> values) {
        super(context, R.layout.e3raf_item, values);
        this.context = context;
        this.e3rafValues = values;
        // Masks screenLayout down to its size bucket (small, normal, large, xlarge or undefined),
        // which showImage() compares against.
        screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        // The private "text_size" preferences hold the "title" and "content" sizes in pixels that
        // getView applies to every row.
        sp = context.getSharedPreferences("text_size", Context.MODE_PRIVATE);
        ed = sp.edit();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = ( LayoutInflater ) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = null;
        // A new row is inflated on every call and convertView is not reused, so each row has its
        // own views and its own image target.
        rowView = inflater.inflate(R.layout.e3raf_item, parent, false);

        // 3. Get title and content text views from the rowView
        E3rafItem value = e3rafValues.get(position);
        titleTextView = (TextView) rowView.findViewById(R.id.tv_title);
        contentTextView = (TextView) rowView.findViewById(R.id.tv_content);
        // 4. Set the text for textView
        try{
            // If setting either text throws, the exception is printed and the row is still
            // returned, with any text not yet set left as laid out.
            titleTextView.setText(value.getTitle());
            contentTextView.setText(value.getContent());
        }catch (Exception e){
            e.printStackTrace();
        }


        // A missing key reads as 0, and 0 keeps the layout's own text size; a stored 42.0 sets the
        // title to 42 pixels whatever the screen density.
        titleTextSize = sp.getFloat("title", 0);
        contentTextSize = sp.getFloat("content", 0);
        if (titleTextSize!=0&&titleTextView!=null){
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        if (contentTextSize!=0&&contentTextView!=null){
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        }
        dataImageView = (ImageView) rowView.findViewById(R.id.iv_data);
        // A null or empty path, or "/images/medium/missing.png", skips the load and leaves the
        // image view with the visibility its layout gives it.
        if (value.getPhoto()!=null && !value.getPhoto().equals("") &&
                !value.getPhoto().equals("/images/medium/missing.png")){
            dataImageView.setVisibility(View.VISIBLE);
            // Each row gets its own target, bound to that row's image view. The view's tag keeps
            // the target strongly reachable while Picasso loads.
            MyTargetClass mTarget = new MyTargetClass(dataImageView);
            dataImageView.setTag(mTarget);
            // The stored photo path is appended directly to the server base to form the image URL;
            // the bitmap reaches the row only through mTarget's callbacks.
            Picasso.with(context).load("http://app-server.example" + value.getPhoto()).
                    into(mTarget);
        }


        // 5. return rowView
        return rowView;
    }
    /**
     * Receives the loaded bitmap for one row's image view. Load start and failure change nothing
     * on screen.
     */
    public class MyTargetClass implements Target{
        private final ImageView dataImageView;

        MyTargetClass(ImageView dataImageView) {
            this.dataImageView = dataImageView;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Only a successful load touches the view; the bitmap is sized and shown by showImage.
            showImage(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        public void showImage( Bitmap bitmap){
            // Height over width keeps the aspect ratio: a bitmap 600 wide and 300 high gives 0.5,
            // so on a normal hdpi screen the width of 351 yields a height of 175.5.
            float bitmapRatio = (float) bitmap.getHeight() / (float)bitmap.getWidth();
            ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams)
                    dataImageView.getLayoutParams();
            // A normal screen of another density, such as tvdpi or 420 dpi, gets 234 dp as the listed
            // ones do. An undefined size keeps the sizes from the previous load, which start at 0.
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                // Small screens use 173 pixels at ldpi and 224.9 at any other density.
                if(getDisplayMetrics().equals("ldpi")){
                    imageWidth = 173f;
                    imageHeight = imageWidth * bitmapRatio;
                }else{
                    imageWidth = 224.9f;
                    imageHeight = imageWidth * bitmapRatio;
                }
            }
            else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // Normal screens scale 234 dp by the density bucket: 234, 351, 468 and 702 pixels
                // are 234 times 1, 1.5, 2 and 3, and ldpi gets 175.5, which is 234 times 0.75.
                if(getDisplayMetrics().equals("ldpi")){
                    imageWidth = 175.5f;
                    imageHeight = imageWidth * bitmapRatio;
                }else if(getDisplayMetrics().equals("mdpi")){
                    imageWidth = 234;
                    imageHeight = imageWidth * bitmapRatio;
                }else if(getDisplayMetrics().equals("hdpi")){
                    imageWidth = 351;
                    imageHeight = imageWidth * bitmapRatio;
                }else if (getDisplayMetrics().equals("xhdpi")){
                    imageWidth = 468;
                    imageHeight = imageWidth * bitmapRatio;
                }else if(getDisplayMetrics().equals("xxhdpi")){
                    imageWidth = 702;
                    imageHeight = imageWidth * bitmapRatio;
                }else{
                    // For example, a 420 dpi screen has a density of 2.625, giving 234 times 2.625
                    // = 614.25 pixels.
                    imageWidth = 234 * context.getResources().getDisplayMetrics().density;
                    imageHeight = imageWidth * bitmapRatio;
                }
            }
            else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // Large screens use 480 pixels at hdpi and 408 at every other density.
                if(getDisplayMetrics().equals("hdpi")){
                    imageWidth = 480f;
                    imageHeight = imageWidth * bitmapRatio;
                }else{
                    imageWidth = 408f;
                    imageHeight = imageWidth * bitmapRatio;
                }

            } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // Extra-large screens use 960 pixels at xhdpi and 576 at every other density.
                if (getDisplayMetrics().equals("xhdpi")){
                    imageWidth = 960f;
                    imageHeight = imageWidth * bitmapRatio;
                }else{
                    imageWidth = 576f;
                    imageHeight = imageWidth * bitmapRatio;
                }
            }
            // The int casts drop the fraction, so 175.5 becomes 175; width and height are set in
            // pixels on the view's existing layout params.
            layoutParams.height = (int) imageHeight;
            layoutParams.width = (int) imageWidth;
            dataImageView.setLayoutParams(layoutParams);
            dataImageView.setImageBitmap(bitmap);
        }
    }
    /**
     * Return Density
     */
    private String getDisplayMetrics(){

        // Reads the default display's metrics afresh on each call; showImage may call this several
        // times for one load as it walks its chain of comparisons.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Only the six listed density values map to names; any other densityDpi, such as 420 or
        // 640, returns "unknown", which showImage handles through its else branches.
        switch(dm.densityDpi){
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_TV:
                return "tvdpi";
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            default:
                return "unknown";

        }
    }
}
