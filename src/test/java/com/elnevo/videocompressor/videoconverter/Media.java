package com.elnevo.videocompressor.videoconverter;

import com.elnevo.videocompressor.device.MediaScanner;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Small media made with ffmpeg, read back with ffprobe, and a wait that runs the main looper. */
final class Media {

    static File clip(File dir, String name, int width, int height, int seconds) throws Exception {
        File clip = new File(dir, name);
        MediaScanner.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=" + width + "x" + height + ":r=25:d=" + seconds,
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-c:v", "libx264", "-preset", "ultrafast", "-g", "25", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", clip.getPath());
        return clip;
    }

    static File tone(File dir, String name, int seconds) throws Exception {
        File tone = new File(dir, name);
        MediaScanner.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=" + seconds, tone.getPath());
        return tone;
    }

    /** ffprobe's values, one per line, for "stream=..." of the first stream of kind "v" or "a" (of all, for null), or "format=...". */
    static String probe(File file, String stream, String entries) throws Exception {
        return MediaScanner.run("ffprobe", "-v", "error", "-select_streams", stream == null ? "" : stream + ":0",
                "-show_entries", entries, "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).trim();
    }

    static double seconds(File file) throws Exception {
        return Double.parseDouble(probe(file, "v", "format=duration"));
    }

    /** Waits until no other thread runs the app's code: each job's thread ends with its job. */
    static void settle() throws Exception {
        waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(Media.class.getPackage().getName()))));
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }
}
