package com.sysator.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysator.android.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part only. Launches the launcher activity against the backend stand-in,
 * lets the home screen load, prints the texts it shows and writes its picture to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start and resume, so the screen has already
        // begun its first requests.
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        ViewGroup rows = root.findViewById(R.id.recycler_view);
        // Rows appear only after a request's answer has been delivered on the main looper, which
        // waitUntil keeps running.
        waitUntil(() -> rows.getChildCount() > 0);
        // the pictures arrive from the stand-in a moment later
        long until = System.currentTimeMillis() + 1000;
        // The condition only checks the clock, so this idles the looper for about a second.
        waitUntil(() -> System.currentTimeMillis() > until);
        printTexts(root);
        // Exact specs fix the layout to the bitmap's size, so the drawn picture covers the
        // 1080x1920 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id print as "text". Others print under their resource entry name,
            // such as recycler_view.
            String name = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
