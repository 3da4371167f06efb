/*
 * Runs a bundled ffmpeg executable as a child process to edit media: trimming, muting, merging
 * audio with video, concatenating, converting, scaling and filtering. The constructor copies the
 * binary out of the app assets into private storage once; each operation method then builds an
 * argument list whose first entry is that binary's path and hands it to execFFMPEG. execFFMPEG
 * runs chmod 755 on the binary and then execProcess, which starts the process, streams its stdout
 * and stderr lines to the caller's ShellCallback on two threads, and blocks until it exits.
 * Because each run overwrites the shared pb and process fields, runs on one instance are not kept
 * separate.
 */
package com.elnevo.videocompressor.videoconverter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FfmpegController {

	private static final String DEBUG_TAG = "FfmpegController";
	/**
	 * Static, so it is shared by every instance; the static generateList reads it, so an instance
	 * must have been constructed first.
	 */
	private static Context mContext;
	public String mFfmpegBinPath;
	public File mBinFileDir;
	StreamGobbler outputGobbler;
	AssetManager assetManager;
	ProcessBuilder pb;
	public Process process;
	/**
	 * Holds the chmod process, kept apart from the ffmpeg process held in process.
	 */
	Process newProcess;

	public FfmpegController(Context _context)
			throws FileNotFoundException, IOException {

		mContext = _context;

		// Creates the private "users" directory; generateList later writes its Video subdirectory
		// there.
		File filesDir = mContext.getDir("users", Context.MODE_PRIVATE);

		if (!filesDir.exists())
			filesDir.mkdirs();

		outFile = new File(mContext.getFilesDir() + File.separator + "ffmpeg");

		// The asset is copied only when the file is absent, so a file already in place is reused
		// as is, even if the asset differs.
		if (!outFile.exists()) {
			assetManager = mContext.getAssets();
			InputStream in = assetManager.open("ffmpeg");
			OutputStream out = new FileOutputStream(outFile);
			// copyFile leaves both streams open, so they are closed here; an exception from
			// copyFile skips these closes.
			copyFile(in, out);
			in.close();
			out.close();
		}

		// Every operation method puts this path first in its argument list.
		mFfmpegBinPath = outFile.getAbsolutePath();

		// Used as the working directory of each ffmpeg process.
		mBinFileDir = _context.getDir("bin", Context.MODE_PRIVATE);
	}

	File outFile;

	/**
	 * Makes the ffmpeg binary executable and runs the given command with it.
	 * 
	 * @param cmds
	 */
	public void execFFMPEG(List<String> cmds, ShellCallbacks.ShellCallback sc) {

		// Runs before every command, so the copied binary gets execute permission on the first
		// run; a chmod failure is only logged and the command is still attempted.
		execChmod(mFfmpegBinPath, "755");

		execProcess(cmds, sc);

	}

	/**
	 * Performs a UNIX 'chmod' operation on the given file
	 * 
	 * @param filepath
	 * @param code
	 */
	public void execChmod(String filepath, String code) {

		try {
			System.out.println("execChmod Abort Process.....");
			// Blocks the caller until chmod exits.
			newProcess = Runtime.getRuntime().exec("chmod " + code + " "
					+ filepath);
			newProcess.waitFor();
		} catch (IOException | InterruptedException e) {
			Log.e(DEBUG_TAG, "Error changing file permissions!", e);
		}
	}

	@SuppressLint("NewApi")
	public int execProcess(List<String> cmds, ShellCallbacks.ShellCallback sc) {

		// Builds a space-joined copy of the command; nothing in this method reads it afterwards.
		StringBuilder cmdlog = new StringBuilder();
		for (String cmd : cmds) {
			cmdlog.append(cmd);
			cmdlog.append(' ');
		}

		// Returned unchanged when start or waitFor throws, so callers see 1 rather than a real
		// exit code.
		int exitValue = 1;

		boolean isFfmpegProcessNotStarted = true;

		pb = new ProcessBuilder();
		Map<String, String> envMap = pb.environment();
		// Points the dynamic loader at the app's native library directory so the binary can load
		// shared libraries installed there.
		envMap.put("LD_LIBRARY_PATH", mContext.getApplicationInfo().nativeLibraryDir);
		pb.directory(mBinFileDir);
		// The list is passed as separate arguments with no shell, so paths with spaces need no
		// quoting.
		pb.command(cmds);

		process = null;
		try {
			process = pb.start();

			// Both gobblers call the same callback from their own threads, so stderr lines (where
			// ffmpeg writes its progress log) and stdout lines arrive interleaved.
			StreamGobbler errorGobbler = new StreamGobbler(
					process.getErrorStream(), "ERROR", sc);
			outputGobbler = new StreamGobbler(process.getInputStream(),
					"OUTPUT", sc);

			// kick them off
			errorGobbler.start();
			outputGobbler.start();

			// Blocks the calling thread until ffmpeg exits; the gobbler threads are not joined, so
			// this method can return while they are still running.
			exitValue = process.waitFor();

			// Reached only when the process started and waitFor returned normally.
			sc.processComplete(exitValue);

		} catch (Exception e) {

			Log.e(DEBUG_TAG, "Error executing ffmpeg command", e);
			// The flag passed below stays true unless this catch runs, whether the failure was in
			// starting the process or in waiting for it.
			isFfmpegProcessNotStarted = false;
		} finally {
			// Runs on every path, so after success, failure or interruption the child process is
			// destroyed.
			if (process != null)
				process.destroy();

			sc.processNotStartedCheck(isFfmpegProcessNotStarted);

		}

		return exitValue;

	}

	public void extractAudio(File videoIn, File audioOut, String bitrateType,
			String bitrateValue, ShellCallbacks.ShellCallback sc) throws IOException,
			InterruptedException {

		List<String> cmd = new ArrayList<String>();

		cmd.add(mFfmpegBinPath);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(videoIn.getAbsolutePath());

		cmd.add("-vn");

		cmd.add("-acodec");

		// A null bitrateValue means stream copy; otherwise audio is re-encoded to MP3, and
		// bitrateType must then be non-null. Example: "CBR" with "128k" adds "-acodec libmp3lame
		// -ab 128k"; any other type adds -aq with the value instead.
		if (bitrateValue != null) {
			cmd.add("libmp3lame");

			if (bitrateType.equals("CBR"))
				cmd.add("-ab");
			else
				// VBR
				cmd.add("-aq");

			cmd.add(bitrateValue);
		} else {
			cmd.add("copy");
		}
		cmd.add(audioOut.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void extractFlvThumb(File videoIn, File pngOut,
			ShellCallbacks.ShellCallback sc) throws IOException, InterruptedException {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(videoIn.getAbsolutePath());
		// Writes exactly one video frame from the start of the input to the image file.
		cmd.add("-frames:v");
		cmd.add("1");
		cmd.add(pngOut.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; it neither flushes nor closes the
		// streams.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public void convertToTsFormat(String filesToConvert, String store_location,
			ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(filesToConvert);
		cmd.add("-c");
		cmd.add("copy");
		// Rewrites H.264 into the Annex B byte-stream layout that MPEG-TS needs, so TS outputs
		// from this method can be joined by the concat: input used in merge_videos.
		cmd.add("-bsf:v");
		cmd.add("h264_mp4toannexb");
		cmd.add("-f");
		cmd.add("mpegts");
		cmd.add(store_location);
		execFFMPEG(cmd, sc);

	}

	public void merge_videos(File[] filesToConvert, String store_location,
			ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		String input_to_add = "concat:";
		// Joins the paths with "|" after the "concat:" prefix, for example {a.ts, b.ts} gives
		// "concat:/x/a.ts|/x/b.ts"; an empty array leaves just "concat:".
		for (int k = 0; k < filesToConvert.length; k++) {
			if (k == 0)
				input_to_add += filesToConvert[k].getAbsolutePath();
			else
				input_to_add += "|" + filesToConvert[k].getAbsolutePath();
		}

		cmd.add(input_to_add);
		cmd.add("-c");
		cmd.add("copy");
		// Converts AAC from the ADTS form used inside TS back to the form MP4 expects, so the
		// copied audio can be muxed.
		cmd.add("-bsf:a");
		cmd.add("aac_adtstoasc");
		cmd.add(store_location);
		execFFMPEG(cmd, sc);

	}

	// ffmpeg -ss 59 -y -i test.mp4 -strict experimental -t 200 -vcodec copy -an output.mp4
	public void trimvideo(File fileToConvert, File store_location,
			ShellCallbacks.ShellCallback sc, String trim_min, String trimmax) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		// -ss placed before -i seeks the input; trimmax goes to -t, so it is a duration from
		// trim_min rather than an end time.
		cmd.add("-ss");
		cmd.add(trim_min);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-t");
		cmd.add(trimmax);
		cmd.add("-vcodec");
		cmd.add("copy");
		// Drops audio, so only the copied video stream is written.
		cmd.add("-an");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void audioVideoMixerOperation(File fileToConvert,
			File store_location, ShellCallbacks.ShellCallback sc, String trim_min,
			String trimmax) {

		// Builds the same argument list as trimvideo.
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-ss");
		cmd.add(trim_min);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-t");
		cmd.add(trimmax);
		cmd.add("-vcodec");
		cmd.add("copy");
		cmd.add("-an");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void audioVideoMixerOperationMuteVideo(File fileToConvert,
			String position_resolution, File store_location,
			ShellCallbacks.ShellCallback sc) {

		// Expects "width*height", for example "640*360" gives "scale=640:360"; a string without
		// '*' leaves s with one element, and s[1] then throws ArrayIndexOutOfBoundsException.
		String[] s = position_resolution.split("\\*");
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-vf");
		cmd.add("scale=" + s[0] + ":" + s[1]);
		cmd.add("-acodec");
		cmd.add("copy");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void audioVideoMixerOperationMuteVideoBitrate(File fileToConvert,
			String video_bitrate, File store_location, ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-strict");
		cmd.add("experimental");
		// Output size is fixed at 480x480 whatever the input.
		cmd.add("-s");
		cmd.add("480x480");
		cmd.add("-vcodec");
		cmd.add("mpeg4");
		cmd.add("-b:v");
		// The bitrate is taken as kilobits, for example "500" becomes "500k".
		cmd.add(video_bitrate + "k");
		cmd.add("-sn");
		cmd.add("-b:a");
		cmd.add("48k");
		cmd.add("-acodec");
		cmd.add("aac");
		cmd.add("-strict");
		cmd.add("-2");
		// Audio is re-encoded to AAC at 48 kbit/s and resampled to 22050 Hz.
		cmd.add("-ar");
		cmd.add("22050");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	// ffmpeg -y -i input_file -r 30 -strict experimental -s 640x480 -vcodec
	// libx264 -b:v 400k Test_640x480_800k.mkv
	public void audioVideoMixerOperationMuteVideoBitrateNewStyle(
			File fileToConvert, String width, String height, String fps,
			String codec, String video_bitrate, File store_location,
			ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-r");
		cmd.add(fps);
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-s");
		// For example width "640" and height "480" give "-s 640x480".
		cmd.add(width + "x" + height);
		cmd.add("-vcodec");
		cmd.add(codec);
		cmd.add("-b:v");
		cmd.add(video_bitrate + "k");
		cmd.add("-acodec");
		cmd.add("copy");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void audioVideoMixerOperationAddAudiotoVideo(File fileToConvert,
			File store_location, ShellCallbacks.ShellCallback sc, String trim_min,
			String trimmax, String audio_min_prog, String con,
			String audio_path_in) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		// Each -ss/-t pair comes before its own -i, so the video input and the audio input are cut
		// separately.
		cmd.add("-ss");
		cmd.add(trim_min);
		cmd.add("-t");
		cmd.add(trimmax);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-ss");
		cmd.add(audio_min_prog);
		cmd.add("-t");
		cmd.add(con);
		cmd.add("-i");
		cmd.add(audio_path_in);
		// Takes the first video stream of the first input and the first audio stream of the second
		// input; -shortest then stops at the shorter of the two.
		cmd.add("-map");
		cmd.add("0:v:0");
		cmd.add("-map");
		cmd.add("1:a:0");
		cmd.add("-codec:v");
		cmd.add("copy");
		cmd.add("-codec:a");
		cmd.add("copy");
		cmd.add("-shortest");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String convert(long miliSeconds) {
		// Formats a millisecond count as HH:MM:SS; for example 3,723,000 ms gives 1 h, 62 min mod
		// 60 = 2 and 3723 s mod 60 = 3, so "01:02:03". Hours wrap at 24, so 90,000,000 ms (25 h)
		// gives "01:00:00".
		String duration = String.format(
				"%02d:%02d:%02d",

				(int) TimeUnit.MILLISECONDS.toHours(miliSeconds) % 24,
				(int) TimeUnit.MILLISECONDS.toMinutes(miliSeconds) % 60,
				(int) TimeUnit.MILLISECONDS.toSeconds(miliSeconds) % 60);
		return duration;
	}

	public void audioVideoMixerOperationTrimOnly(File fileToConvert,
			File store_location, ShellCallbacks.ShellCallback sc, String trim_min,
			String trimmax) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		// -ss after -i seeks in the output, so input before trim_min is read and discarded instead
		// of being skipped.
		cmd.add("-ss");
		cmd.add(trim_min);

		cmd.add("-codec");
		cmd.add("copy");

		cmd.add("-t");
		cmd.add(trimmax);

		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void videocutterOperationMuteVideo(File fileToConvert,
			File store_location, ShellCallbacks.ShellCallback sc, String trim_min,
			String trimmax) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-ss");
		cmd.add(trim_min);

		cmd.add("-codec");
		cmd.add("copy");

		cmd.add("-t");
		cmd.add(trimmax);

		// -an drops the audio that -codec copy would otherwise keep, leaving only the copied
		// video.
		cmd.add("-an");

		cmd.add("-vcodec");
		cmd.add("copy");

		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void videocutterOperationTrimOnly(File fileToConvert,
			File store_location, ShellCallbacks.ShellCallback sc, String trim_min,
			String trimmax) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-ss");
		cmd.add(trim_min);

		cmd.add("-t");
		cmd.add(trimmax);

		// Unlike videocutterOperationMuteVideo, audio is kept and both streams are copied.
		cmd.add("-acodec");
		cmd.add("copy");

		cmd.add("-vcodec");
		cmd.add("copy");

		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	// ffmpeg -i input.avi -ss 00:12:00 -t 00:03:00 -vn -acodec copy
	// output.aac
	public void extracaudioExtractAudio(File fileToConvert,
			File store_location, ShellCallbacks.ShellCallback sc, String trim_min,
			String trimmax) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-ss");
		cmd.add(trim_min);

		cmd.add("-t");
		cmd.add(trimmax);

		// -vn drops the video, so only the copied audio segment is written.
		cmd.add("-vn");

		cmd.add("-acodec");
		cmd.add("copy");

		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void audioplayerTrimAudio(File fileToConvert, File store_location,
			ShellCallbacks.ShellCallback sc, String trim_min, String trimmax) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		// Input seeking with -ss before -i, then -t as a duration, copying every stream.
		cmd.add("-ss");
		cmd.add(trim_min);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-t");
		cmd.add(trimmax);
		cmd.add("-c");
		cmd.add("copy");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	// ffmpeg -ss 53 -t 65 -i "Family_Guy.m4a" -acodec copy "abc.mp3"
	public void Trim_audio(File videoIn, File audioOut, String convert_min,
			String convet_max, ShellCallbacks.ShellCallback sc) throws IOException,
			InterruptedException {

		List<String> cmd = new ArrayList<String>();

		cmd.add(mFfmpegBinPath);
		// -ss and -t precede -i, so they cut the input itself; audio is copied without
		// re-encoding.
		cmd.add("-ss");

		cmd.add(convert_min);
		cmd.add("-t");
		cmd.add(convet_max);

		cmd.add("-i");

		cmd.add(videoIn.getAbsolutePath());

		cmd.add("-acodec");
		cmd.add("copy");

		cmd.add(audioOut.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void mergemusicvideo(File fileToConvert,
			String name_of_musicfile, File f1, ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-i");
		cmd.add(name_of_musicfile);
		// The video comes from the first input and the audio from the music file; the video is
		// copied and the audio is encoded to AAC, with -shortest ending at the shorter one.
		cmd.add("-map");
		cmd.add("0:v");
		cmd.add("-map");
		cmd.add("1:a");
		cmd.add("-codec:v");
		cmd.add("copy");
		cmd.add("-codec:a");
		cmd.add("aac");
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-shortest");
		cmd.add(f1.getAbsolutePath());

		execFFMPEG(cmd, sc);
		System.out.println("check " + cmd);
	}

	// Splits the input at the given time into two output files in one run
	public void splitvideo(File fileToConvert,
			String split_current_duration, File first_split,
			File second_split, ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		// ffmpeg applies options to the output that follows them: the first output gets everything
		// up to split_current_duration, the second gets everything from there on. For example
		// "00:00:30" splits at 30 seconds.
		cmd.add("-t");
		cmd.add(split_current_duration);

		cmd.add("-c");
		cmd.add("copy");

		cmd.add(first_split.getAbsolutePath());
		cmd.add("-ss");
		cmd.add(split_current_duration);

		cmd.add("-c");
		cmd.add("copy");
		cmd.add(second_split.getAbsolutePath());
		execFFMPEG(cmd, sc);

		System.out.println(cmd);

	}

	public void mute(File fileToConvert, File f1, ShellCallbacks.ShellCallback sc,
			String trim_min, String trimmax) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		// Same as trimvideo except that -c copy is used for every stream before -an drops the
		// audio.
		cmd.add("-ss");
		cmd.add(trim_min);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());

		cmd.add("-strict");
		cmd.add("experimental");

		cmd.add("-t");
		cmd.add(trimmax);

		cmd.add("-c");
		cmd.add("copy");
		cmd.add("-an");
		cmd.add(f1.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void grab(File fileToConvert, String grab_current_duration,
			File image_name, ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		// -ss after -i, so one frame is written from the given position of the decoded input.
		cmd.add("-ss");
		cmd.add(grab_current_duration);
		cmd.add("-frames:v");
		cmd.add("1");
		cmd.add(image_name.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void compressvideo(File fileToConvert, File store_location,
			ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-acodec");
		// Only the audio codec is set; ffmpeg picks the video codec from the extension of
		// store_location.
		cmd.add("mp2");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void cropvideo(File fileToConvert, File store_location,
			ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-vf");
		// Pads the picture onto a 640x480 black canvas with its top edge at y=120, so it must fit
		// within 640x360; for example a 640x360 input ends up centred vertically, (480 - 360) / 2
		// = 120.
		cmd.add("pad=width=640:height=480:x=0:y=120:color=black");
		cmd.add(store_location.getAbsolutePath());

		execFFMPEG(cmd, sc);

	}

	// ffmpeg -i input.avi -codec copy output.mkv

	public void Convertvideo(File fileToConvert, File f1, ShellCallbacks.ShellCallback sc) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		// Copies every stream unchanged; only the container changes, chosen by ffmpeg from f1's
		// extension.
		cmd.add("-codec");
		cmd.add("copy");
		cmd.add(f1.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void concatenate(String singlesinglepath, int i, String outputFile,
			ShellCallbacks.ShellCallback sc) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		// The string is passed unchanged as the only input and its streams are copied.
		cmd.add(singlesinglepath);

		cmd.add("-c");
		cmd.add("copy");
		cmd.add(outputFile);
		execFFMPEG(cmd, sc);
	}

	public void concatenateAudio(ArrayList<String> singlesinglepath,
			String outputFile, ShellCallbacks.ShellCallback sc) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		String input_to_add = "concat:";
		// Builds the same "concat:" input as merge_videos from plain path strings.
		for (int k = 0; k < singlesinglepath.size(); k++) {
			if (k == 0)
				input_to_add += singlesinglepath.get(k);
			else
				input_to_add += "|" + singlesinglepath.get(k);

		}

		cmd.add(input_to_add);
		cmd.add("-acodec");
		cmd.add("copy");
		cmd.add(outputFile);

		execFFMPEG(cmd, sc);

	}

	public void slideshow(String singlesinglepathofaudio, String outputFile,
			ShellCallbacks.ShellCallback sc) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);

		// ffmpeg -y -f image2 -r 1/3 -i
		// SlideShow/img00%d.JPG -i audio.mp3 -c:v libx264 -vf "fps=25"
		// -pix_fmt yuv420p -r 25 -shortest outputss.mp4
		cmd.add("-y");
		cmd.add("-f");
		cmd.add("image2");
		cmd.add("-r");
		// Reads the image sequence at one frame every three seconds, so each picture is shown for
		// three seconds.
		cmd.add("1/3");
		cmd.add("-i");
		// Reads Image000.jpg, Image001.jpg and so on from a fixed folder on external storage, not
		// from an argument.
		cmd.add(Environment.getExternalStorageDirectory().toString()
				+ "/Media Editor/.temp/Image%03d.jpg");

		cmd.add("-i");
		cmd.add(singlesinglepathofaudio);
		cmd.add("-c:v");
		cmd.add("libx264");
		cmd.add("-vf");
		// Repeats frames up to 25 fps; yuv420p is the pixel format most H.264 players accept, and
		// -shortest ends the video when the images or the audio run out.
		cmd.add("fps=25");
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");
		cmd.add("-r");
		cmd.add("25");
		cmd.add("-shortest");
		cmd.add(outputFile);

		execFFMPEG(cmd, sc);

	}

	public void sepiaEffects(String inputFile, String outputFile,
			ShellCallbacks.ShellCallback sc) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(inputFile);
		cmd.add("-vf");
		// Setting saturation to 0 removes all colour, giving a greyscale picture, while the audio
		// is copied.
		cmd.add("hue=s=0");
		cmd.add("-c:a");
		cmd.add("copy");
		cmd.add(outputFile);

		execFFMPEG(cmd, sc);

	}

	public void sepiaEffects2(String inputFile,
			String outputFile, ShellCallbacks.ShellCallback sc) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-i");
		cmd.add(inputFile);
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-vf");
		// Applies the vintage preset of the curves filter and re-encodes the video as MPEG-4 Part
		// 2.
		cmd.add("curves=vintage");
		cmd.add("-acodec");
		cmd.add("copy");
		cmd.add("-vcodec");
		cmd.add("mpeg4");
		cmd.add(outputFile);

		execFFMPEG(cmd, sc);

	}

	private static String generateList(ArrayList<String> inputs) {
		BufferedWriter output = null;

		File videoFile;
		try {
			File storageDir;

			// Needs mContext, so an instance must have been constructed first.
			storageDir = new File(mContext.getDir("users", Context.MODE_PRIVATE)
					+ "/Video");

			if (storageDir.exists()) {
				// Deletes the folder before recreating it; File.delete only succeeds on an empty
				// directory, so if it still holds files it remains and mkdir does nothing.
				storageDir.delete();
				storageDir.mkdir();
			} else {
				storageDir.mkdir();
			}

			videoFile = new File(storageDir + "/ffmpeg-list.txt");

			output = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(videoFile)));

			for (String path : inputs) {
				// Writes one "file '<path>'" line per input, the list format read by ffmpeg's
				// concat demuxer.
				output.write("file '" + path + "'\n");
			}

		} catch (IOException e) {

			e.printStackTrace();

			// "/" is returned in place of a list path when writing fails.
			return "/";

		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return videoFile.getAbsolutePath();

	}

	/**
	 * Drains one process stream on its own thread so the child is not blocked on a full pipe
	 * buffer.
	 */
	class StreamGobbler extends Thread {
		InputStream is;
		String type;
		ShellCallbacks.ShellCallback sc;

		StreamGobbler(InputStream is, String type, ShellCallbacks.ShellCallback sc) {
			this.is = is;
			this.type = type;
			this.sc = sc;
		}

		@Override
		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				// Reads until the stream ends, which happens when the process exits or is
				// destroyed; with a null callback the lines are read and discarded.
				while ((line = br.readLine()) != null) {
					if (sc != null)
						sc.shellOut(line);
				}
			} catch (IOException ioe) {
				// A read error ends this thread only; execProcess does not see it.
				Log.e(DEBUG_TAG, "error reading shell log", ioe);
			}
		}
	}

	public void trimvideo_withaudio(File fileToConvert,
			File store_location, ShellCallbacks.ShellCallback sc, String trim_min,
			String trimmax) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-ss");
		cmd.add(trim_min);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-t");
		cmd.add(trimmax);
		cmd.add("-vcodec");
		cmd.add("copy");
		// Same input seeking and duration as trimvideo, but copies the audio as well instead of
		// dropping it.
		cmd.add("-acodec");
		cmd.add("copy");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void trimmerge(File fileToConvert, String path_of_audio,
			File store_location, ShellCallbacks.ShellCallback sc, String trim_min,
			String trimmax, String trim_audio_min, String trim_audi_max) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-ss");
		cmd.add(trim_min);
		cmd.add("-t");
		cmd.add(trimmax);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());

		// The audio file gets its own start and duration, separate from the video's.
		cmd.add("-ss");
		cmd.add(trim_audio_min);
		cmd.add("-t");
		cmd.add(trim_audi_max);
		cmd.add("-i");
		cmd.add(path_of_audio);

		cmd.add("-map");
		cmd.add("0:v:0");
		cmd.add("-map");
		cmd.add("1:a:0");
		cmd.add("-codec:v");
		cmd.add("copy");
		cmd.add("-codec:a");
		cmd.add("copy");
		// Same as audioVideoMixerOperationAddAudiotoVideo with the -strict experimental option
		// added.
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-shortest");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}

	public void trimmergewithoutshortest(File fileToConvert,
			String path_of_audio, File store_location, ShellCallbacks.ShellCallback sc,
			String trim_min, String trimmax, String trim_audio_min,
			String trim_audi_max) {

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegBinPath);
		cmd.add("-ss");
		cmd.add(trim_min);
		cmd.add("-t");
		cmd.add(trimmax);
		cmd.add("-i");
		cmd.add(fileToConvert.getAbsolutePath());

		cmd.add("-ss");
		cmd.add(trim_audio_min);
		cmd.add("-t");
		cmd.add(trim_audi_max);
		cmd.add("-i");
		cmd.add(path_of_audio);

		cmd.add("-map");
		cmd.add("0:v:0");
		cmd.add("-map");
		cmd.add("1:a:0");
		cmd.add("-codec:v");
		cmd.add("copy");
		cmd.add("-codec:a");
		cmd.add("copy");
		// Unlike trimmerge there is no -shortest, so the output lasts until the longer of the two
		// cut streams ends.
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add(store_location.getAbsolutePath());
		execFFMPEG(cmd, sc);

	}
}
