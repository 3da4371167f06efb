// The start (not part of the test run): the media scanner stand-in takes each video file of the
// folder named by -Dvideos, then the launcher activity that the manifest names runs under
// Robolectric, and what its first list shows is printed, one line per row.
// A file's folder below the named one is its place in the media store (its first folder, DCIM,
// Movies or Pictures, is its bucket); a file directly in the named folder goes to Movies.
package com.elnevo.videocompressor.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanCompletingMediaScannerConnection.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaScanner.prepare(context);
        File folder = new File(System.getProperty("videos", "."));
        scanFolder(context, folder, "");

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = findList(activity.getWindow().getDecorView());
        System.out.println(activity.getTitle() + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            appendTexts(list.getAdapter().getView(i, null, list), row);
            System.out.println(row.toString().trim());
        }
    }

    private static void scanFolder(Context context, File folder, String relativePath) throws Exception {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("no folder " + folder + " (name one with -Dvideos=...)");
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(context, file, relativePath + file.getName() + "/");
            } else if (String.valueOf(MediaScanner.mimeType(file)).startsWith("video/")) {
                MediaScanner.scan(context, file, relativePath.isEmpty() ? "Movies/" : relativePath);
            }
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void appendTexts(View view, StringBuilder row) {
        if (view instanceof TextView) {
            row.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
