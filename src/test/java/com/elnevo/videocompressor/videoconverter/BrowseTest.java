/*
 * Robolectric tests that scan small clips into the media store under chosen folders and then open
 * the browsing screens with real intents. They check the rows each list shows and the intent each
 * tap starts. Each test makes its own clips, so the buckets seen depend only on what that test
 * scanned. A separate test pins down the size and duration formatting rules used in the rows.
 */
package com.elnevo.videocompressor.videoconverter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevo.videocompressor.device.MediaScanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album list, an album's videos, and the choice of compression. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Gives each test a fresh root for its clips. The folder is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The application context that the activities under test also use for their content resolver
     * queries.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of the child view with this id in a row. If that view is not a TextView, the
     * cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsEachBucketWithItsCountAndOpensIt() throws Exception {
        // Three clips go into three folders. The assertions below expect two buckets: DCIM with
        // two clips and Movies with one.
        MediaScanner.scan(context, Media.clip(tmp.getRoot(), "a.mp4", 160, 90, 1), "Movies/");
        MediaScanner.scan(context, Media.clip(tmp.getRoot(), "b.mp4", 160, 90, 1), "DCIM/Camera/");
        MediaScanner.scan(context, Media.clip(tmp.getRoot(), "c.mp4", 160, 90, 1), "DCIM/");
        // Resolves the launcher entry, to prove Video_Folder is the screen the app starts on.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Video_Folder.class.getName(), launch.getComponent().getClassName());
        Video_Folder start = Robolectric.buildActivity(Video_Folder.class, launch).setup().get();

        ListView list = start.findViewById(R.id.listViewAlbum);
        // Checks that the list is laid out with a height, not merely created.
        assertTrue(list.isShown() && list.getHeight() > 0);
        ListAdapter albums = list.getAdapter();
        assertEquals(2, albums.getCount());
        // DCIM comes before Movies because the query sorts by bucket name and the LinkedHashMap
        // keeps that insertion order.
        View dcim = albums.getView(0, null, list);
        assertEquals("DCIM", text(dcim, R.id.list_gallery_album_tv_albumname));
        assertEquals("(2) ", text(dcim, R.id.list_gallery_album_tv_count));
        assertEquals("Movies", text(albums.getView(1, null, list), R.id.list_gallery_album_tv_albumname));
        assertEquals("(1) ", text(albums.getView(1, null, list), R.id.list_gallery_album_tv_count));

        // Goes through Video_Folder.onItemClick, which takes the bucket name from the adapter item
        // at position 0.
        list.performItemClick(dcim, 0, 0);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(AlbumWiseVideos.class.getName(), next.getComponent().getClassName());
        assertEquals("DCIM", next.getStringExtra("Bucket name"));
    }

    @Test
    public void rowTextsFollowTheSizeAndDurationRules() {
        // Worked cases: 0 bytes give "0" with no unit. 1536 / 1024 = 1.5 gives "1.5 KB". 2097152
        // bytes give "2 MB" with no decimals. 3725000 ms is 1 h 2 min 5 s, giving "01:02:05". 25 h
        // gives "01:00:00", so hours wrap after a day. OneFragment's formatter keeps counts under
        // 1024 as "500 B".
        assertEquals("0", AlbumWiseVideos.readableFileSize(0));
        assertEquals("1.5 KB", AlbumWiseVideos.readableFileSize(1536));
        assertEquals("2 MB", AlbumWiseVideos.readableFileSize(2 * 1024 * 1024));
        assertEquals("01:02:05", new AlbumWiseVideos().timeconvert(3725000));
        assertEquals("01:00:00", new AlbumWiseVideos().timeconvert(25 * 3600000L));
        assertEquals("500 B", OneFragment.humanReadableByteCount(500, false));
        assertEquals("1.5 KB", OneFragment.humanReadableByteCount(1536, false));
    }

    @Test
    public void albumListsItsVideosNewestFirstAndOpensThePickedOne() throws Exception {
        File old = Media.clip(tmp.getRoot(), "old.mp4", 160, 90, 1);
        // The old clip gets an earlier modification time than the recent one, which decides the
        // newest-first order.
        old.setLastModified(1000000000000L);
        File recent = Media.clip(tmp.getRoot(), "recent.mp4", 160, 90, 2);
        String oldPath = MediaScanner.scan(context, old, "Movies/");
        // 3000000000 is larger than the int range, so the size must be read as a long. 3000000000
        // / 1024³ ≈ 2.79, shown as "2.8 GB".
        ContentValues big = new ContentValues();
        big.put(MediaStore.Video.Media.SIZE, 3000000000L);
        // Finds the old row's _ID by its path, because the update needs a row URI.
        try (Cursor row = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " = ?", new String[]{oldPath}, null)) {
            row.moveToFirst();
            context.getContentResolver().update(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0)), big, null, null);
        }
        // The recent clip is scanned after the size update, so that update touches only the old
        // row.
        MediaScanner.scan(context, recent, "Movies/");
        // A clip in another bucket must not appear in the Movies album.
        MediaScanner.scan(context, Media.clip(tmp.getRoot(), "other.mp4", 160, 90, 1), "DCIM/");

        AlbumWiseVideos album = Robolectric.buildActivity(AlbumWiseVideos.class,
                new Intent().putExtra("Bucket name", "Movies")).setup().get();
        ListView list = album.findViewById(R.id.album_wise_images_gridview);
        // The adapter is waited for rather than expected right after setup.
        Media.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.isShown() && list.getHeight() > 0);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("recent", text(first, R.id.title));
        assertEquals(AlbumWiseVideos.readableFileSize(recent.length()), text(first, R.id.size));
        // The 2-second clip shows as "00:00:02".
        assertEquals("00:00:02", text(first, R.id.durations));
        assertEquals("old", text(list.getAdapter().getView(1, null, list), R.id.title));
        assertEquals("2.8 GB", text(list.getAdapter().getView(1, null, list), R.id.size));

        // A tap on the ll1 child of row 1 must send the old clip's path together with its row
        // index, 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll1).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(NewDesigne1.class.getName(), next.getComponent().getClassName());
        assertEquals(oldPath, next.getStringExtra("videopath"));
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void choiceStartsEachCompressionScreenWithTheExtrasItReads() throws Exception {
        // A 320x180 clip, so the at-this-size path is expected to produce "320*180".
        String path = MediaScanner.scan(context, Media.clip(tmp.getRoot(), "a.mp4", 320, 180, 1), "Movies/");
        NewDesigne1 choice = Robolectric.buildActivity(NewDesigne1.class,
                new Intent().putExtra("videopath", path).putExtra("position", 3)).setup().get();

        choice.findViewById(R.id.by_resolution).performClick();
        // getNextStartedActivity takes the most recent intent off the queue, so each click below
        // is checked against its own intent.
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(TabViews.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("position", -1));

        choice.findViewById(R.id.by_bitrate).performClick();
        next = shadowOf(choice).getNextStartedActivity();
        assertEquals(VideoBitrateCompression.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("position", -1));

        choice.findViewById(R.id.at_this_size).performClick();
        next = shadowOf(choice).getNextStartedActivity();
        assertEquals(FfmpegCompression.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("videopath"));
        assertEquals("320*180", next.getStringExtra("resolution"));
        assertEquals(3, next.getIntExtra("position", -1));
    }
}
