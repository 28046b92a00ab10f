package com.alravik.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alravik.app.AppRun;
import com.alravik.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start (README): launches the app's launcher activity under Robolectric with the
 * server replacement running, lets the splash video end, then prints the screen that follows and its texts,
 * and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppRun.launch();
        String screen = activity.getClass().getSimpleName();
        if (activity instanceof FragmentActivity) {
            Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (shown != null) {
                screen += " showing " + shown.getClass().getSimpleName();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen);
        for (String text : AppRun.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
