/*
 * Static helpers used by activities: they build share text, check the network, compare
 * "yyyy-MM-dd" strings with today, share text or a downloaded image through ACTION_SEND, copy to
 * the clipboard, switch to an English locale, pull the value after "v=" from a URL, and name or
 * test the screen density. checkIfConnectionOn relies on isConnectionOn, copyToClipboard reports
 * through showCopyAlert, and change_setting_english calls saveLocale before it applies the locale.
 * shareUsingWhatsApp checks isPackageInstalled, and shareAll skips that check; when given an image
 * path, both hand off to shareImageWhenDownload. No state is held between calls apart from the
 * "CommonPrefs" preferences file that saveLocale writes.
 */
package com.valrilin.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.app.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * The result is the input, a newline, the footer text and another newline. When the flag is
	 * true, two more lines are added, and the second has no trailing newline. A null input is
	 * turned into the text "null" by the string concatenation.
	 */
	public static String makeItToShare(String data_to_share, boolean add_App_link_or_not) {


		final String SHARE_FOOTER_CONTENT = "تطبيق الواحة";
		data_to_share += "\n"
				+ SHARE_FOOTER_CONTENT + "\n"
				+ (add_App_link_or_not == true ? "للأندرويد: https://goo.gl/tgnvEs\n"
				+ "للاّيفون: https://goo.gl/jvl0Xp" : "");

		return data_to_share;
	}

	/**
	 * Delegates to isConnectionOn and only adds user feedback: on false it shows the long
	 * check_internet_connection toast. The returned Boolean is never null.
	 */
	public static Boolean checkIfConnectionOn(Activity activity) {

		Boolean isConnected = false;

		if (Utils.isConnectionOn(activity)) {

			isConnected = true;

		} else {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.check_internet_connection),
					Toast.LENGTH_LONG).show();
		}

		return isConnected;
	}

    /**
     * Today is formatted and parsed back, so it becomes midnight of the current day and matches
     * how the argument is parsed. Yesterday's date gives true, while today's date or a later one
     * gives false. Text that fails to parse prints a stack trace and gives false.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isDateBeforeToday(String date) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        boolean isBeforeToday = false;
        try {

            Date a = df.parse(date);
            Date b = df.parse(df.format(c.getTime()));

            if (a.compareTo(b) > 0) {
                isBeforeToday = false;
            } else if (a.compareTo(b) < 0) {
                isBeforeToday = true;
            } else {
                isBeforeToday = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isBeforeToday;
    }


    /**
     * Encoding as ISO-8859-1 turns each char up to U+00FF into one byte, and those bytes are then
     * decoded as UTF-8. Text whose UTF-8 bytes were read as Latin-1 characters therefore comes
     * back as the original characters. Chars above U+00FF become '?' during encoding.
     */
    public static String arabic(String text) throws UnsupportedEncodingException {
        return new String(text.getBytes("iso-8859-1"), "UTF-8");

    }




    /**
     * Keeps the activity and the caption for use on the main thread. The string returned by
     * doInBackground arrives in onPostExecute and is read as a file path there.
     */
    static class myAsyncTask extends AsyncTask<String, Void, String> {
        String content;
        Activity activity;

        public myAsyncTask(Activity activity, String content) {
            this.activity = activity;
            this.content = content;
        }


        @Override
        protected String doInBackground(String... imagepath) {
            Log.e("Download", "doInBackground");
            return "";
        }

        /**
         * Starts two ACTION_SEND intents for the same path, both limited to the "com.whatsapp"
         * package and both carrying the caption as EXTRA_TEXT. The first uses a file Uri and
         * request code 1; the second uses the raw path parsed as a Uri and goes through a chooser.
         */
        private void createwhatsappIntent(String type, String path, String caption, Activity activity) {

            Log.e("Download", "createwhatsappIntent");


            Intent share = new Intent(Intent.ACTION_SEND);

            share.setPackage("com.whatsapp");
            share.setType(type);

            File media = new File(path);

            // Uri.fromFile adds the file scheme to the path, whereas Uri.parse of a bare path
            // below gives a Uri with no scheme.
            Uri uri = Uri.fromFile(media);

            Log.e("Download", uri.getPath().toString());

            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, caption);
            activity.startActivityForResult(share, 1);

            // for reference
            Uri screenshotUri = Uri.parse(path);

            Log.e("Download", screenshotUri.getPath().toString());

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            Log.d("WahaApp", "TEXT TO SHARE WHATS APP" + content);

            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_TEXT, caption);
            activity.startActivity(Intent.createChooser(shareIntent, "Share image via..."));
        }


        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // A null result or a path with no file behind it starts no share at all.
            if (result != null) {
                File file = new File(result);
                if (file.exists()) {
                    Log.e("Download", "Exists");
                    createwhatsappIntent("image/*", result, content, activity);
                }

            }
        }
    }


















    ///////////////////////////

    public static boolean isPackageInstalled(String packageName, Activity activity) {
        // getPackageInfo throws NameNotFoundException when no package has that name, and that is
        // the only case that turns the starting true into false.
        PackageManager pm = activity.getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * If "com.whatsapp" is missing, nothing is shared, and the download_whatsapp string plus "
     * whatsApp" is shown as a short toast. With an image path, the download and share happen
     * asynchronously, so this method returns before any chooser appears.
     */
    public static void shareUsingWhatsApp(String contentToShare, Activity activity, String imagePath) {
        if (Utils.isPackageInstalled("com.whatsapp", activity)) {
            if (imagePath != null) {
                shareImageWhenDownload("whatsapp", activity, contentToShare, imagePath);
            } else {
                // Create the new Intent using the 'Send' action.
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                // Set the MIME type
                waIntent.setType("text/plain");

                waIntent.setPackage("com.whatsapp");

                Log.d("WahaApp", "TEXT TO SHARE WHATS APP" + contentToShare);
                if (waIntent != null) {
                    // Put text to share
                    waIntent.putExtra(Intent.EXTRA_TEXT, contentToShare);

                    activity.startActivity(Intent.createChooser(waIntent, "Share with"));

                }
            }

        } else {
            String content = activity.getResources().getString(R.string.download_whatsapp);
            Toast.makeText(activity, content + " whatsApp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like shareUsingWhatsApp but without the package check or restriction, so the chooser
     * can list any app that handles the type. The url argument is sent only as the EXTRA_TEXT
     * value.
     */
    public static void shareAll(String url, Activity activity, String path) {
        if (path != null) {
            shareImageWhenDownload("all", activity, url, path);
            Log.e("share", "3");
        } else {

            Intent bookMarkIntent = new Intent(android.content.Intent.ACTION_SEND);
            bookMarkIntent.setType("text/plain");
            Log.d("WahaApp", "TEXT TO SHARE " + url);

            if (bookMarkIntent != null) {
                Log.e("share", "4");
                bookMarkIntent.putExtra(Intent.EXTRA_TEXT, url);
                activity.startActivity(Intent.createChooser(bookMarkIntent, "Share with"));
            }
        }
    }

    /**
     * imagePath is fetched as a URL off the main thread; back on the main thread the image is
     * stored in MediaStore, and the resulting content URI is shared with content as its text. Type
     * "whatsapp" limits the share to that package. Any other type lets the chooser list every app.
     */
    private static void shareImageWhenDownload(String type, Activity activity, String content, String imagePath) {

        Intent waIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (type.equals("whatsapp")) {
            waIntent.setType("text/plain");
            waIntent.setPackage("com.whatsapp");

        } else {
            waIntent.setType("text/plain");
        }


        Log.d("WahaApp", "TEXT TO SHARE WHATS APP" + content);

        // The anonymous task captures waIntent, activity, content and imagePath. The network read
        // stays in doInBackground, and the MediaStore insert and startActivity run later in
        // onPostExecute on the main thread.
        new AsyncTask<Void, Void, Bitmap>() {
        @Override
        protected Bitmap doInBackground(Void... params) {
        Bitmap myBitmap = null;
        URL currentURL;

        try {
            currentURL = new URL(imagePath);
            HttpURLConnection connection = (HttpURLConnection) currentURL.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image, and that null takes the
            // text-only path in onPostExecute.
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap myBitmap) {
        // insertImage returns the URI string of the new media row. That string is parsed back to a
        // Uri for EXTRA_STREAM. When the download or decode failed, the text is shared alone, as
        // it is without an image path.
        if (myBitmap != null) {
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), myBitmap, "Name,", "Description");
        Uri screenshotUri = Uri.parse(path);

        waIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
        waIntent.setType("image/*");
        }
        waIntent.putExtra(Intent.EXTRA_TEXT, content);
        if (waIntent != null) {
            // Put text to share
            waIntent.putExtra(Intent.EXTRA_TEXT, content);

            activity.startActivity(Intent.createChooser(waIntent, "Share with"));

        }
        }
        }.execute();

    }


    //////////////////////////////////
    @SuppressLint("NewApi")
    public static boolean copyToClipboard(Activity activity, String text) {
        // Below HONEYCOMB the older android.text.ClipboardManager is used. From HONEYCOMB on, a
        // ClipData is built with the R.string.message label. Any exception in either branch shows
        // the failure toast and returns false; otherwise the success toast follows the copy.
        boolean isCopied;
        try {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                        .getSystemService(Activity.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                Log.d("WahaApp", "TEXT TO SHARE" + text);

            } else {

                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
                        .getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(activity.getResources()
                        .getString(R.string.message), text);
                Log.d("WahaApp", "TEXT TO SHARE" + text);

                clipboard.setPrimaryClip(clip);
            }
            showCopyAlert(activity, true);
            isCopied = true;
        } catch (Exception e) {
            showCopyAlert(activity, false);
            isCopied = false;
        }
        return isCopied;
    }

    /**
     * Shows a short toast with the copied string on success and the copied_error string otherwise.
     */
    public static void showCopyAlert(Activity activity, boolean isSuccess) {
        if (isSuccess) {

            Toast.makeText(activity,
                    activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.copied_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only requires that getActiveNetworkInfo returns a non-null entry, which it does not do when
     * no default network exists. The entry's connection state is not read.
     */
    public static boolean isConnectionOn(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Writes "en" to preferences first and then sets the JVM default locale. It also updates the
     * base context's resources with a fresh Configuration, where only the locale is set. Views
     * built before the call keep their text until they are created again.
     */
    public static void change_setting_english(Activity activity) {
        String languageToLoad = "en"; // your language
        Locale locale = new Locale(languageToLoad);

        saveLocale(activity);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext()
                .getResources()
                .updateConfiguration(
                        config,
                        activity.getBaseContext().getResources()
                                .getDisplayMetrics());
    }

    /**
     * Always writes "en" under the "Language" key of the private "CommonPrefs" file. commit writes
     * synchronously, and its boolean result is ignored.
     */
    public static void saveLocale(Activity activity) {
        String langPref = "Language";
        SharedPreferences prefs = activity.getSharedPreferences("CommonPrefs",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(langPref, "en");
        editor.commit();
    }

    public static String getVideoIdFromUrl(String url) {

        String vid = null;
        try {
            // The id runs from just after "v=" to the next "&", or to the end when there is none.
            // For example, "watch?v=abc&t=5" gives "abc". A null url throws inside the try, and
            // the method returns null, as it does for a url without "v=".
            int vindex = url.indexOf("v=");
            if (vindex < 0)
                return null;
            // The search for "&" starts at the "v=" match, so an "&" earlier in the URL does not
            // cut the id: "a=1&v=xy" gives "xy".
            int ampIndex = url.indexOf("&", vindex);
            if (ampIndex < 0) {
                vid = url.substring(vindex + 2);
            } else {
                vid = url.substring(vindex + 2, ampIndex);
            }
        } catch (Exception e) {
        }

        return vid;
    }

    /**
     * Both dates, and today, go through dd/MM/yyyy and are parsed back, which leaves all three at
     * midnight. The four cases combine to publish <= today <= remove. With publish yesterday and
     * remove today the result is true, and with remove yesterday it is false. Unparseable input
     * throws ParseException.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean compareDate(String from, String to)
            throws ParseException {

        SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        String publish = myFormat.format(fromUser.parse(from));
        String remove = myFormat.format(fromUser.parse(to));

        Date publishDate = myFormat.parse(publish);
        Date removeDate = myFormat.parse(remove);

        String today = myFormat.format(new Date());
        Date todayDate = myFormat.parse(today);

        boolean isBounced = ((publishDate.compareTo(todayDate) < 0) && (todayDate
                .compareTo(removeDate) < 0))
                || ((publishDate.compareTo(todayDate) == 0) && (todayDate
                .compareTo(removeDate) < 0))
                || ((publishDate.compareTo(todayDate) < 0) && (todayDate
                .compareTo(removeDate) == 0))
                || ((publishDate.compareTo(todayDate) == 0) && (todayDate
                .compareTo(removeDate) == 0));

        return isBounced;

    }

    /**
     * Maps densityDpi to a resource bucket name. Densities without a case, such as DENSITY_XXXHIGH
     * or values between buckets, give "unknown", and so does any exception while reading the
     * metrics.
     */
    public static String getDisplayMetrics(Activity activity) {

        String density = "unknown";

        try {

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity
                    .getSystemService(Activity.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    density = "ldpi";
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    density = "mdpi";
                    break;

                case DisplayMetrics.DENSITY_TV:
                    density = "tvdpi";
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    density = "hdpi";
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    density = "xhdpi";
                    break;

                case DisplayMetrics.DENSITY_XXHIGH:
                    density = "xxhdpi";
                    break;

                default:
                    density = "unknown";
            }

        } catch (Exception e) {

        }

        return density;

    }

    /**
     * Uses the same midnight normalization as the two-date overload. The result is true only when
     * the removal date is strictly before today, so today itself gives false.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean compareDate(String to) throws ParseException {

        SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");

        String remove = myFormat.format(fromUser.parse(to));

        Date removeDate = myFormat.parse(remove);

        String today = myFormat.format(new Date());
        Date todayDate = myFormat.parse(today);

        boolean isBounced = (removeDate.compareTo(todayDate) < 0);

        return isBounced;

    }

    /**
     * getTextSize returns pixels, so COMPLEX_UNIT_PX is needed to set the size back unscaled. The
     * default sp unit would scale the value again. Each call adds one pixel to both views.
     */
    public static void zoomIn(TextView contentTitle, TextView contentDetails) {
        float titleTextSize = contentTitle.getTextSize();
        float contentTextSize = contentDetails.getTextSize();

        contentTextSize += 1;
        titleTextSize += 1;

        contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        contentDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
    }

    /**
     * Mirrors zoomIn and takes one pixel from each view per call, in the same pixel unit.
     */
    public static void zoomOut(TextView contentTitle, TextView contentDetails) {
        float titleTextSize = contentTitle.getTextSize();
        float contentTextSize = contentDetails.getTextSize();

        contentTextSize -= 1;
        titleTextSize -= 1;
        contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        contentDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
    }

    public static void showToast(Activity activity, String messgae) {
        Toast.makeText(activity, messgae, Toast.LENGTH_LONG).show();
    }


    /**
     * density is densityDpi divided by 160, so 4.0 matches 640 dpi. The result is true only for a
     * normal-size screen at that density or above.
     */
    public static boolean checkTripleXhdpi(Activity activity) {
        return ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
                && (activity.getResources().getDisplayMetrics().density >= 4.0));
    }
}
