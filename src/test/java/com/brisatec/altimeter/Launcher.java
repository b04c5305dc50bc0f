/*
 * Starts whatever activity the package's launch intent names, so it follows the manifest rather
 * than a fixed class. The device is prepared first, so that screen finds sensors, providers and
 * the granted permission. It then walks the decor view and prints each shown text view. Last, it
 * draws the laid-out window into an ARGB bitmap and saves it as a PNG.
 */
package com.brisatec.altimeter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host as the phone's launcher does, prints the main screen's texts and
 * writes a screenshot to target/main-screen.png. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The device's part: its sensors, its location providers and the user's "Allow".
        Device.present(true, true);
        Application app = Device.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the views are attached
        // and laid out before their size is read.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + main.getSimpleName() + ":");
        print(root);

        // Width and height come from the layout that setup() did; a size of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the target folder must exist under the working directory, as it
        // does in a Maven run.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void print(View view) {
        // Only text views that are shown are printed; a text view's own children are not visited.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Depth first and in child order, so the printout follows the layout from top to
            // bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
