/*
 * End-to-end compression tests. pick() scans a clip into Movies and opens Video_Folder and the
 * album, and keeps both screens so a test can check that they close after a job. Each test then
 * drives one compression screen. It waits for a toast or for the screen to finish, calls
 * Media.settle, and probes the written file. The scanner connection shadow applies to every test.
 * Outputs are expected in the same external "Video Compressor" folder that MyVideoList lists.
 */
package com.elnevo.videocompressor.videoconverter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevo.videocompressor.device.MediaScanner;
import com.elnevo.videocompressor.device.ScanCompletingMediaScannerConnection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Compressing the picked video, and the list of outputs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanCompletingMediaScannerConnection.class)
public class CompressTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built the same way MyVideoList builds its folder: external storage plus "Video Compressor".
     */
    private final File outputs = new File(Environment.getExternalStorageDirectory(), "Video Compressor");
    private Video_Folder start;
    private AlbumWiseVideos album;

    @Before
    public void prepare() {
        // Runs before each test, before any clip is scanned.
        MediaScanner.prepare(context);
    }

    /** A 640x360 clip with sound goes through the scanner and is picked in its album. */
    private String pick(int seconds) throws Exception {
        // The file is named clip.mp4, so output names start with "clip", as asserted later.
        String path = MediaScanner.scan(context, Media.clip(tmp.getRoot(), "clip.mp4", 640, 360, seconds), "Movies/");
        start = Robolectric.buildActivity(Video_Folder.class).setup().get();
        album = Robolectric.buildActivity(AlbumWiseVideos.class, new Intent().putExtra("Bucket name", "Movies")).setup().get();
        ListView list = album.findViewById(R.id.album_wise_images_gridview);
        Media.waitUntil(() -> list.getAdapter() != null);
        return path;
    }

    private OneFragment byResolution() {
        // Position 0 is the only video in the Movies album that pick() opened.
        return fragment(Robolectric.buildActivity(TabViews.class, new Intent().putExtra("position", 0)).setup());
    }

    private static OneFragment fragment(ActivityController<TabViews> tabs) {
        // TabViews adds OneFragment to R.id.container only on first creation. On a fresh setup the
        // fragment is therefore found there.
        return (OneFragment) tabs.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(ListView list, int row) {
        // Passes the row index as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String size(String path) throws Exception {
        // Returns the first video stream's width and height joined by a newline, for example
        // "320\n180".
        return Media.probe(new File(path), "v", "stream=width,height");
    }

    @Test
    public void halfResolutionRowWritesAScaledCopyAndOpensMyVideos() throws Exception {
        pick(2);
        OneFragment one = byResolution();
        TabViews tabs = (TabViews) one.getActivity();
        assertEquals("Resolution:640*360", ((TextView) one.view.findViewById(R.id.resolution)).getText().toString());

        // Row 1 halves 640x360 to 320x180. The progress maximum of 2 matches the clip's 2 seconds.
        // When the job ends, the test expects the toast, My videos opening, and the picker screens
        // closing.
        tap(one.percent_listview, 1);
        // Finishing can come before the output is complete, so settle is called before probing the
        // file.
        Media.waitUntil(tabs::isFinishing);
        Media.settle();
        assertEquals(new File(outputs, "clip" + one.ts + ".mp4").getPath(), one.save_path);
        assertEquals("320\n180", size(one.save_path));
        assertEquals(context.getString(R.string.Compression_complet), ShadowToast.getTextOfLatestToast());
        assertEquals(2, one.progressDialog.getMax());
        assertEquals(2, one.progressDialog.getProgress());
        assertEquals(MyVideoList.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing() && album.isFinishing());
    }

    @Test
    public void sizeByHandIsCheckedKeepsTheRatioAndIsWritten() throws Exception {
        pick(2);
        OneFragment one = byResolution();
        // Row 3 opens the size-by-hand dialog instead of starting a job.
        tap(one.percent_listview, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button ok = dialog.findViewById(R.id.dialogButtonOK);

        // Empty fields are rejected first. 1280x720 is larger than the 640x360 source and is
        // rejected too, with no progress dialog and no file.
        ok.performClick();
        assertEquals(context.getString(R.string.Please_enter_the_Height_and_Width), ShadowToast.getTextOfLatestToast());
        one.saveas.setText("1280");
        one.saveas_h.setText("720");
        ok.performClick();
        assertEquals(context.getString(R.string.Please_enter_the_Smaller_resolution), ShadowToast.getTextOfLatestToast());
        assertFalse(one.progressDialog.isShowing());
        assertFalse(new File(one.save_path).exists());

        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // With the checkbox on, the height follows the width at the source ratio: 320 × 360 / 640
        // = 180.
        one.saveas.setText("320");
        assertEquals("180", one.saveas_h.getText().toString());
        ok.performClick();
        Media.waitUntil(one.getActivity()::isFinishing);
        Media.settle();
        assertEquals("320\n180", size(one.save_path));
    }

    @Test
    public void cancelStopsTheJobAndLeavesNoOutput() throws Exception {
        // A 60-second clip keeps the job running long enough to cancel. Waiting for the output
        // file makes the cancel land mid-run.
        pick(60);
        OneFragment one = byResolution();
        tap(one.percent_listview, 0);
        File out = new File(one.save_path);
        Media.waitUntil(out::exists);

        one.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Media.settle();
        // The stopped process must end with a non-zero exit, and its partial output must be
        // removed.
        assertNotEquals(0, one.ffmpeg.process.exitValue());
        assertFalse(out.exists());
        assertFalse(one.progressDialog.isShowing());
    }

    @Test
    public void runInBackgroundFinishesTheJobWithoutOpeningMyVideos() throws Exception {
        pick(2);
        OneFragment one = byResolution();
        // Row 2 gives 160x90. The positive button sends the job to the background: the dialog
        // closes, but the job still completes and toasts.
        tap(one.percent_listview, 2);
        one.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(one.progressDialog.isShowing());

        String done = context.getString(R.string.Compression_complet);
        Media.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        Media.settle();
        String first = one.save_path;
        assertEquals("160\n90", size(first));
        assertNull(shadowOf(one.getActivity()).getNextStartedActivity());
        assertFalse(one.getActivity().isFinishing());

        // A later job on the same screen, watched to the end, writes its own file and opens My videos.
        Thread.sleep(1000);
        // The second job is watched to the end. It must leave the first file untouched and write
        // to a different path.
        tap(one.percent_listview, 1);
        Media.waitUntil(one.getActivity()::isFinishing);
        Media.settle();
        assertNotEquals(first, one.save_path);
        assertEquals("160\n90", size(first));
        assertEquals("320\n180", size(one.save_path));
        assertEquals(MyVideoList.class.getName(), shadowOf(one.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aJobInTheBackgroundStillFinishesAfterTheScreenIsLeft() throws Exception {
        pick(2);
        ActivityController<TabViews> tabs = Robolectric.buildActivity(TabViews.class, new Intent().putExtra("position", 0)).setup();
        OneFragment one = fragment(tabs);
        tap(one.percent_listview, 2);
        one.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The host activity is destroyed while the job runs. The test expects the output to appear
        // anyway.
        tabs.pause().stop().destroy();

        String done = context.getString(R.string.Compression_complet);
        Media.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        Media.settle();
        assertEquals("160\n90", size(one.save_path));
    }

    @Test
    public void screensCloseWhenFfmpegCannotBeUnpacked() throws Exception {
        String path = pick(2);
        // Replacing the files directory with a plain file makes unpacking fail. All three
        // compression screens must then finish with the same toast.
        File files = context.getFilesDir();
        files.delete();
        files.createNewFile();
        String message = context.getString(R.string.ffmpeg_not_loaded);

        assertTrue(byResolution().getActivity().isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(Robolectric.buildActivity(VideoBitrateCompression.class, new Intent().putExtra("position", 0)).setup().get().isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(Robolectric.buildActivity(FfmpegCompression.class, new Intent().putExtra("videopath", path)
                .putExtra("resolution", "320*180")).setup().get().isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void halfBitrateRowWritesAnMpeg4CopyAt480x480() throws Exception {
        String path = pick(2);
        VideoBitrateCompression bitrate = Robolectric.buildActivity(VideoBitrateCompression.class,
                new Intent().putExtra("position", 0)).setup().get();
        // Row 1 of the bitrate list. The output is expected as mpeg4 at 480x480 whatever the
        // source size.
        tap(bitrate.percent_listview, 1);
        Media.waitUntil(() -> "Compression complet".equals(ShadowToast.getTextOfLatestToast()));
        Media.settle();
        assertEquals("mpeg4\n480\n480", Media.probe(new File(bitrate.save_path), "v", "stream=codec_name,width,height"));

        // Without a bitrate in the metadata, the rows come from the file's average bitrate.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, null);
        // With no metadata bitrate, the 50% value must be within 1 of the value computed from
        // metadata.
        VideoBitrateCompression averaged = Robolectric.buildActivity(VideoBitrateCompression.class,
                new Intent().putExtra("position", 0)).setup().get();
        assertEquals(Integer.parseInt(bitrate.bitrate50), Integer.parseInt(averaged.bitrate50), 1);
    }

    @Test
    public void givenSizeIsWrittenWhenSelectVideoIsPressed() throws Exception {
        String path = pick(2);
        FfmpegCompression given = Robolectric.buildActivity(FfmpegCompression.class, new Intent()
                .putExtra("videopath", path).putExtra("resolution", "320*180").putExtra("position", 0)).setup().get();
        // The job starts only when select_video is pressed, using the "320*180" passed in.
        given.findViewById(R.id.select_video).performClick();
        Media.waitUntil(() -> "Compression complet".equals(ShadowToast.getTextOfLatestToast()));
        Media.settle();
        assertEquals("320\n180", size(given.save_path));
    }

    @Test
    public void myVideosListsTheFilesInTheOutputFolder() throws Exception {
        // Files are created in reverse name order and next to a subfolder. The list must show only
        // the two files, sorted.
        new File(outputs, "temp").mkdirs();
        new File(outputs, "b.mp4").createNewFile();
        new File(outputs, "a.mp4").createNewFile();
        MyVideoList mine = Robolectric.buildActivity(MyVideoList.class).setup().get();
        ListView list = mine.findViewById(R.id.my_video_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", list.getAdapter().getItem(0));
        assertEquals("b.mp4", list.getAdapter().getItem(1));
    }
}
