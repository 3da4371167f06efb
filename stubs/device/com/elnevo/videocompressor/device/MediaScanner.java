// Stand-in for the device's media scanner: it reads a video's facts with this machine's ffprobe,
// enters the video into the media store (Robolectric's own), copies the file to the path that the
// media store gives it, and registers the facts and a first frame (made with ffmpeg) for that path
// with ShadowMediaMetadataRetriever, as a device's retriever would read them from the file.
package com.elnevo.videocompressor.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public final class MediaScanner {

    private MediaScanner() {
    }

    /**
     * Sets what a device always has and Robolectric leaves null: the app's native library folder.
     */
    public static void prepare(Context context) {
        context.getApplicationInfo().nativeLibraryDir = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** The MIME type a device gives the file by its extension, or null. */
    public static String mimeType(File file) {
        String name = file.getName();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    /**
     * Scans one video into the folder relativePath ("Movies/", "DCIM/Camera/", ...): its first
     * folder is the bucket. The date taken is the file's last-modified time. Returns the path that
     * the media store gave the video.
     */
    public static String scan(Context context, File video, String relativePath) throws IOException, InterruptedException {
        Map<String, String> facts = probe(video);
        String width = facts.get("width");
        String height = facts.get("height");
        long duration = Math.round(Double.parseDouble(facts.get("duration")) * 1000);
        String mimeType = mimeType(video);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.SIZE, video.length());
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.WIDTH, Integer.parseInt(width));
        values.put(MediaStore.Video.Media.HEIGHT, Integer.parseInt(height));
        values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
        values.put(MediaStore.Video.Media.DATE_TAKEN, video.lastModified());
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File copy = new File(path);
        copy.getParentFile().mkdirs();
        Files.copy(video.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        copy.setLastModified(video.lastModified());

        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, facts.get("bit_rate"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mimeType);
        File frame = File.createTempFile("frame", ".png");
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", frame.getPath());
        ShadowMediaMetadataRetriever.addFrame(path, 0, BitmapFactory.decodeFile(frame.getPath()));
        frame.delete();
        return path;
    }

    /** Width and height of the first video stream, and the container's duration and bit_rate. */
    private static Map<String, String> probe(File video) throws IOException, InterruptedException {
        Map<String, String> facts = new HashMap<String, String>();
        String out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration,bit_rate", "-of", "default=noprint_wrappers=1", video.getPath());
        for (String line : out.split("\n")) {
            String[] pair = line.split("=", 2);
            if (pair.length == 2) {
                facts.put(pair[0].trim(), pair[1].trim());
            }
        }
        return facts;
    }

    /** Runs a command of this machine and returns what it printed; fails when it fails. */
    public static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed: " + out);
        }
        return out;
    }
}
