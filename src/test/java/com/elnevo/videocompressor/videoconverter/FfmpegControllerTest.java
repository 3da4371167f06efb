/*
 * Runs each FfmpegController operation on small real media and checks the result with Media.probe.
 * One shared callback appends every reported exit value and start flag to lists, so a test can
 * assert how many runs reported and what they reported. setUp prepares the scanner, builds a new
 * controller and makes a 4-second 640x360 clip for each test, so no output carries over between
 * tests.
 */
package com.elnevo.videocompressor.videoconverter;

import android.content.Context;
import android.os.Environment;

import com.elnevo.videocompressor.device.MediaScanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each FfmpegController operation, run through the ffmpeg asset on small media made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * One entry is added per processComplete call, in call order.
     */
    private final List<Integer> exits = new ArrayList<Integer>();
    /**
     * One entry is added per processNotStartedCheck call: true when the process started, false
     * when it did not.
     */
    private final List<Boolean> started = new ArrayList<Boolean>();
    private final ShellCallbacks.ShellCallback sc = new ShellCallbacks.ShellCallback() {
        // Output lines are ignored. Only start flags and exits are asserted.
        public void shellOut(String shellLine) {
        }

        public void processComplete(int exitValue) {
            exits.add(exitValue);
        }

        public void processNotStartedCheck(boolean isStarted) {
            started.add(isStarted);
        }
    };
    private FfmpegController ffmpeg;
    /** 640x360, 4 s, with sound. */
    private File clip;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaScanner.prepare(context);
        ffmpeg = new FfmpegController(context);
        clip = Media.clip(tmp.getRoot(), "clip.mp4", 640, 360, 4);
    }

    /**
     * Outputs sit in the temporary root, so they are removed after each test.
     */
    private File out(String name) {
        return new File(tmp.getRoot(), name);
    }

    /**
     * Allows half a second either way on the probed duration.
     */
    private static void assertSeconds(double expected, File file) throws Exception {
        assertEquals(expected, Media.seconds(file), 0.5);
    }

    /** The first frame scaled to 8x8, as RGB bytes. */
    private byte[] pixels(File video) throws Exception {
        File raw = out(video.getName() + ".rgb");
        // Calls ffmpeg directly, outside the controller. It decodes one frame and scales it to 8x8
        // rgb24, which gives 8 × 8 × 3 = 192 bytes.
        MediaScanner.run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", "-vf", "scale=8:8",
                "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        return Files.readAllBytes(raw.toPath());
    }

    private static boolean gray(byte[] rgb) {
        // Steps one pixel at a time, comparing R with G and G with B. & 255 turns signed bytes
        // into 0..255, so byte -1 counts as 255. A gap over 6 marks the frame as colored.
        for (int i = 0; i < rgb.length; i += 3) {
            if (Math.abs((rgb[i] & 255) - (rgb[i + 1] & 255)) > 6 || Math.abs((rgb[i + 1] & 255) - (rgb[i + 2] & 255)) > 6) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void scaleWritesTheGivenSizeAndReportsTheExit() throws Exception {
        // Size is given as "width*height". A single run must report exactly one start, true, and
        // one exit, 0.
        ffmpeg.audioVideoMixerOperationMuteVideo(clip, "320*180", out("s.mp4"), sc);
        assertEquals("320\n180", Media.probe(out("s.mp4"), "v", "stream=width,height"));
        assertEquals(Collections.singletonList(0), exits);
        assertEquals(Collections.singletonList(true), started);
    }

    @Test
    public void execProcessReportsABinaryThatCannotStart() {
        // A path that cannot be executed returns 1, reports false for started, and never calls
        // processComplete.
        assertEquals(1, ffmpeg.execProcess(Collections.singletonList(out("missing").getPath()), sc));
        assertEquals(Collections.singletonList(false), started);
        assertTrue(exits.isEmpty());
    }

    @Test
    public void bitrateReencodesInBothStyles() throws Exception {
        // Both bitrate styles re-encode to mpeg4. The old style also fixes 480x480 and 22050 Hz
        // audio. The new style takes width, height, frame rate, codec and bitrate, so "10" appears
        // as r_frame_rate "10/1".
        ffmpeg.audioVideoMixerOperationMuteVideoBitrate(clip, "200", out("b.mp4"), sc);
        assertEquals("mpeg4\n480\n480", Media.probe(out("b.mp4"), "v", "stream=codec_name,width,height"));
        assertEquals("aac\n22050", Media.probe(out("b.mp4"), "a", "stream=codec_name,sample_rate"));
        ffmpeg.audioVideoMixerOperationMuteVideoBitrateNewStyle(clip, "320", "240", "10", "mpeg4", "200", out("n.mp4"), sc);
        assertEquals("mpeg4\n320\n240\n10/1", Media.probe(out("n.mp4"), "v", "stream=codec_name,width,height,r_frame_rate"));
    }

    @Test
    public void trimAndCutKeepTheChosenPartWithOrWithoutSound() throws Exception {
        // Start "1" with "2" gives a 2-second result from the 4-second clip, so the second
        // argument acts as a length. These four results hold only a video stream.
        ffmpeg.trimvideo(clip, out("v.mp4"), sc, "1", "2");
        ffmpeg.audioVideoMixerOperation(clip, out("v2.mp4"), sc, "1", "2");
        ffmpeg.videocutterOperationMuteVideo(clip, out("v3.mp4"), sc, "1", "2");
        ffmpeg.mute(clip, out("m.mp4"), sc, "1", "2");
        for (String name : new String[]{"v.mp4", "v2.mp4", "v3.mp4", "m.mp4"}) {
            assertEquals(name, "video", Media.probe(out(name), null, "stream=codec_type"));
            assertSeconds(2, out(name));
        }
        // These three cut the same 2 seconds but keep the audio stream.
        ffmpeg.trimvideo_withaudio(clip, out("a.mp4"), sc, "1", "2");
        ffmpeg.audioVideoMixerOperationTrimOnly(clip, out("a2.mp4"), sc, "1", "2");
        ffmpeg.videocutterOperationTrimOnly(clip, out("a3.mp4"), sc, "1", "2");
        for (String name : new String[]{"a.mp4", "a2.mp4", "a3.mp4"}) {
            assertEquals(name, "video\naudio", Media.probe(out(name), null, "stream=codec_type"));
            assertSeconds(2, out(name));
        }
    }

    @Test
    public void extractAudioCopiesOrEncodesTheSound() throws Exception {
        // null mode and rate keep the AAC stream. "CBR" with "64k" must give 64000 bit/s MP3, and
        // "VBR" with "4" still gives MP3.
        ffmpeg.extractAudio(clip, out("copy.m4a"), null, null, sc);
        assertEquals("aac", Media.probe(out("copy.m4a"), null, "stream=codec_name"));
        ffmpeg.extractAudio(clip, out("cbr.mp3"), "CBR", "64k", sc);
        assertEquals("mp3\n64000", Media.probe(out("cbr.mp3"), null, "stream=codec_name,bit_rate"));
        ffmpeg.extractAudio(clip, out("vbr.mp3"), "VBR", "4", sc);
        assertEquals("mp3", Media.probe(out("vbr.mp3"), null, "stream=codec_name"));
        ffmpeg.extracaudioExtractAudio(clip, out("part.m4a"), sc, "1", "2");
        assertEquals("aac", Media.probe(out("part.m4a"), null, "stream=codec_name"));
        assertSeconds(2, out("part.m4a"));
    }

    @Test
    public void trimAudioKeepsTheChosenPart() throws Exception {
        File tone = Media.tone(tmp.getRoot(), "tone.m4a", 4);
        // Both trims cut 2 seconds out of the 4-second tone.
        ffmpeg.Trim_audio(tone, out("t.m4a"), "1", "2", sc);
        assertSeconds(2, out("t.m4a"));
        ffmpeg.audioplayerTrimAudio(tone, out("p.m4a"), sc, "1", "2");
        assertSeconds(2, out("p.m4a"));
    }

    @Test
    public void addOrReplaceAudioPutsTheToneUnderThePicture() throws Exception {
        String tone = Media.tone(tmp.getRoot(), "tone.m4a", 2).getPath();
        // The 4-second clip with a 2-second tone gives 2 seconds, the shorter input. trimmerge
        // with the same ranges gives 1 second, and the variant without shortest gives 3 seconds.
        ffmpeg.mergemusicvideo(clip, tone, out("mm.mp4"), sc);
        assertEquals("video\naudio", Media.probe(out("mm.mp4"), null, "stream=codec_type"));
        assertSeconds(2, out("mm.mp4"));
        ffmpeg.trimmerge(clip, tone, out("tm.mp4"), sc, "0", "3", "0", "1");
        assertEquals("video\naudio", Media.probe(out("tm.mp4"), null, "stream=codec_type"));
        assertSeconds(1, out("tm.mp4"));
        ffmpeg.trimmergewithoutshortest(clip, tone, out("tw.mp4"), sc, "0", "3", "0", "1");
        assertSeconds(3, out("tw.mp4"));
        ffmpeg.audioVideoMixerOperationAddAudiotoVideo(clip, out("av.mp4"), sc, "1", "2", "0", "2", tone);
        assertEquals("video\naudio", Media.probe(out("av.mp4"), null, "stream=codec_type"));
        assertSeconds(2, out("av.mp4"));
    }

    @Test
    public void joinPutsThePartsAfterEachOther() throws Exception {
        // Both parts become MPEG-TS first. Joining the two 4-second parts must give 8 seconds.
        ffmpeg.convertToTsFormat(clip.getPath(), out("a.ts").getPath(), sc);
        ffmpeg.convertToTsFormat(clip.getPath(), out("b.ts").getPath(), sc);
        assertEquals("mpegts", Media.probe(out("a.ts"), null, "format=format_name"));
        ffmpeg.merge_videos(new File[]{out("a.ts"), out("b.ts")}, out("ab.mp4").getPath(), sc);
        assertSeconds(8, out("ab.mp4"));

        // The test expects 4 seconds from one 4-second part with a count of 2.
        ffmpeg.concatenate(out("a.ts").getPath(), 2, out("c.ts").getPath(), sc);
        assertSeconds(4, out("c.ts"));

        String first = Media.tone(tmp.getRoot(), "1.mp3", 2).getPath();
        String second = Media.tone(tmp.getRoot(), "2.mp3", 3).getPath();
        // The tones play one after the other: 2 + 3 = 5 seconds.
        ffmpeg.concatenateAudio(new ArrayList<String>(Arrays.asList(first, second)), out("12.mp3").getPath(), sc);
        assertEquals(5, Double.parseDouble(Media.probe(out("12.mp3"), null, "format=duration")), 0.5);
    }

    @Test
    public void splitWritesBothHalves() throws Exception {
        // Splitting at "2" cuts the 4-second clip into two 2-second halves.
        ffmpeg.splitvideo(clip, "2", out("1.mp4"), out("2.mp4"), sc);
        assertSeconds(2, out("1.mp4"));
        assertSeconds(2, out("2.mp4"));
    }

    @Test
    public void grabAndThumbWriteOneFrame() throws Exception {
        // Both write a single PNG at the source's 640x360.
        ffmpeg.grab(clip, "1", out("g.png"), sc);
        assertEquals("png\n640\n360", Media.probe(out("g.png"), "v", "stream=codec_name,width,height"));
        ffmpeg.extractFlvThumb(clip, out("t.png"), sc);
        assertEquals("png\n640\n360", Media.probe(out("t.png"), "v", "stream=codec_name,width,height"));
    }

    @Test
    public void convertChangesTheContainer() throws Exception {
        // The container changes to Matroska while keeping H.264 and AAC. compressvideo re-encodes
        // the audio as MP2.
        ffmpeg.Convertvideo(clip, out("c.mkv"), sc);
        assertEquals("matroska,webm", Media.probe(out("c.mkv"), null, "format=format_name"));
        assertEquals("h264\naac", Media.probe(out("c.mkv"), null, "stream=codec_name"));
        ffmpeg.compressvideo(clip, out("x.mkv"), sc);
        assertEquals("mp2", Media.probe(out("x.mkv"), "a", "stream=codec_name"));
    }

    @Test
    public void padPutsThePictureOn640x480() throws Exception {
        // The 640x360 picture must end up on a 640x480 frame.
        ffmpeg.cropvideo(clip, out("p.mp4"), sc);
        assertEquals("640\n480", Media.probe(out("p.mp4"), "v", "stream=width,height"));
    }

    @Test
    public void effectsMakeGrayscaleAndVintageCopies() throws Exception {
        // The source is first checked to be colored, so the later grayscale check can actually
        // fail.
        assertFalse(gray(pixels(clip)));
        ffmpeg.sepiaEffects(clip.getPath(), out("g.mp4").getPath(), sc);
        assertTrue(gray(pixels(out("g.mp4"))));
        ffmpeg.sepiaEffects2(clip.getPath(), out("v.mp4").getPath(), sc);
        assertEquals("mpeg4\n640\n360", Media.probe(out("v.mp4"), "v", "stream=codec_name,width,height"));
    }

    @Test
    public void slideshowShowsEachImageForThreeSeconds() throws Exception {
        // slideshow reads Image%03d.jpg files from "Media Editor/.temp" under external storage. 3
        // seconds at 1 fps writes 3 images.
        File images = new File(storage, "Media Editor/.temp");
        images.mkdirs();
        MediaScanner.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=320x240:r=1:d=3",
                new File(images, "Image%03d.jpg").getPath());
        ffmpeg.slideshow(Media.tone(tmp.getRoot(), "music.mp3", 20).getPath(), out("show.mp4").getPath(), sc);
        assertEquals("h264\n320\n240", Media.probe(out("show.mp4"), "v", "stream=codec_name,width,height"));
        // 3 images × 3 seconds = 9 seconds, even though the music runs 20 seconds.
        assertSeconds(9, out("show.mp4"));
    }
}
