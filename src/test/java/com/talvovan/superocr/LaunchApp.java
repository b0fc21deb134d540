/*
 * Starts the local stub server on port 18080, resolves the manifest's launcher activity as Android
 * would and builds it. It then takes the latest dialog's window as the screen, prints its visible
 * texts and tries to save it as a PNG. The server is stopped in a finally block whatever happens.
 */
package com.talvovan.superocr;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The host's part of the start: starts the stand-in server, launches the manifest's launcher
 * Activity as Android would, prints the screen and writes it to target/launch.png.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Runs the test through JUnitCore so it can start outside Maven, with exit code 0 on success
     * and 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The first activity matching MAIN plus LAUNCHER in this package is used, as a home
            // screen would pick it.
            String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
            System.out.println("App: " + app.getClass().getName() + ", launcher: " + name);
            // The launch intent keeps the MAIN action and category, and gets an explicit component
            // for the resolved class.
            Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class),
                    new Intent(main).setClassName(app, name)).setup();
            // Runs the work posted during startup, such as showing the first dialog, before the
            // screen is captured.
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The captured screen is the decor view of the most recent dialog, not the activity's
            // own window.
            View screen = dialog.getWindow().getDecorView();
            print(screen);
            try {
                // Drawing to a bitmap needs the NATIVE graphics mode declared on the class. Any
                // failure there is caught, and the printed texts then stand as the output.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new android.graphics.Canvas(bitmap));
                File png = new File("target/launch.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen written to " + png.getAbsolutePath());
            } catch (Throwable e) {
                System.out.println("No picture (native graphics unavailable: " + e + "); the view tree above is the screen.");
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and skips whole subtrees that are not VISIBLE. Each
     * non-empty TextView's text is printed in layout order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
