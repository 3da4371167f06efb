/*
 * Compresses one video with FfmpegController and shows its progress. onCreate reads the
 * "videopath", "position" and "resolution" extras and creates a "Video Compressor" folder on
 * external storage. It builds the output path from the input name, a seconds timestamp and ".mp4",
 * reads the duration for the progress scale, and prepares a horizontal progress dialog. The select
 * button shows the dialog and runs ffmpegJob on a new thread with ShellDummy as callback. Each
 * output line feeds getAudioJobProgress, and processComplete either reports success and triggers a
 * media scan or deletes the output. Cancel destroys the running process and deletes the partial
 * file.
 */
package com.elnevo.videocompressor.videoconverter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegCompression extends AppCompatActivity {
    FfmpegController ffmpeg = null;
    int position;
    String video_path;
    int currentTime;
    ProgressDialog progressDialog;
    String extension;
    Button select_video;
    int totSeconds;
    String save_path;
    String video_name;
    int prog_max;
    int prog_min;
    String video_resolution;
    String position_resolution;
    String vid_dur;
    String video_in_path;
    Toolbar toolbar;
    final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Names of SharedPreferences files; onCreate reads "idName" (default 0) and "checks" (default
     * false) from them.
     */
    public static final String Exitcount = "ExitCounts";
    public static final String checkboxtick = "checkboxticks";
    boolean check = false;

    int exitcount1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpegcompression);

        SharedPreferences settings = getSharedPreferences(Exitcount, MODE_PRIVATE);
        String path2 = Environment.getExternalStorageDirectory() + "/Video Compressor";
        createDirIfNotExists(path2);

        exitcount1 = settings.getInt("idName", 0);

        SharedPreferences settings1 =getSharedPreferences(checkboxtick, MODE_PRIVATE);

        check= settings1.getBoolean("checks", false);

        // Seconds since the epoch are appended so repeated runs on the same input get distinct
        // files, for example "clip.mp4" becomes "clip.mp4" plus the seconds plus ".mp4".
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();

        Intent i = getIntent();
        position_resolution = i.getStringExtra("resolution");

        String path = i.getStringExtra("videopath");
        position = i.getIntExtra("position", -1);
        video_path = path;
        // The name is everything after the last '/'.
        String video_name = video_path.substring(video_path.lastIndexOf("/") + 1);
        save_path = path2 + File.separator + video_name + ts + ".mp4";


        video_in_path = video_path;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(video_in_path);
        // Duration in milliseconds as a string; prog_max is parsed from it and sets the progress
        // scale.
        vid_dur = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        prog_max = Integer.parseInt(vid_dur);
        //loading binary file
        try {
            // On an IOException the screen closes.
            ffmpeg = new FfmpegController(this);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.ffmpeg_not_loaded), Toast.LENGTH_SHORT).show();
            finish();
        }


        //Progressdialog Style
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait while progressing...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog.setCancelable(false);

        // Dismisses the dialog before destroying the process, then removes the partial output if
        // it exists.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();

                if (ffmpeg.process != null)
                    ffmpeg.process.destroy();
                if (new File(save_path).exists()) {
                    new File(save_path).delete();
                }
            }
        });

        select_video = (Button)findViewById(R.id.select_video);

        select_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                ffmpegJob();
            }
        });

    }


    /**
     * Creates the folder with any missing parents; always returns true whatever mkdirs reports.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return ret;
    }


    //Ffmpeg Compression Logic

    private void ffmpegJob() {
        // Runs the job off the UI thread; ShellDummy posts its toasts and progress updates through
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                // Prepares a Looper on this worker thread; it is quit once the job has ended, so
                // loop() returns and the thread ends.
                Looper.prepare();

                ShellDummy shell = new ShellDummy();
                ffmpeg.audioVideoMixerOperationMuteVideo(new File(video_in_path),position_resolution,new File(save_path),shell);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();

    }

    //get compression progress
    private void getAudioJobProgress(String message) {
        // Duration lines give the total seconds, and time= lines give the seconds processed so
        // far; both use four two-character groups.
        Pattern mPattern = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
        Matcher matcher = mPattern.matcher(message);
        if (matcher.find()) {
            totSeconds = getTotSeconds(matcher);

        }

        Pattern regex = Pattern.compile("time=(..):(..):(..)\\.(..)");
        Matcher m = regex.matcher(message);
        if (m.find()) {
            currentTime = getTotSeconds(m);
        }


        // Progress starts only after a Duration line has been seen, but the dialog maximum comes
        // from the metadata duration. prog_min is never assigned and stays 0, so for example
        // prog_max 125,400 ms gives a max of 125, and "time=00:01:02.60" sets progress to 63.
        if (totSeconds != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int timess = (prog_max - prog_min) / 1000;
                    progressDialog.setMax(timess);

                    progressDialog.setProgress(currentTime);

                }
            });
        }

    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getTotSeconds(Matcher m) {

        // Groups are hours, minutes, seconds and hundredths, rounded up only when the hundredths
        // exceed 50. For example "00:02:05.51" gives 126, while "00:02:05.50" gives 125.
        String time = m.group(1);
        int h = Integer.parseInt(time);
        time = m.group(2);
        int min = Integer.parseInt(time);
        time = m.group(3);
        int sec = Integer.parseInt(time);
        time = m.group(4);
        int frac = Integer.parseInt(time);
        long hToSec = TimeUnit.HOURS.toSeconds(h);
        long minToSec = TimeUnit.MINUTES.toSeconds(min);
        int tot = (int) (hToSec + minToSec + sec);
        if (frac > 50) tot++;

        return tot;
    }

    /**
     * Receives the process callbacks from FfmpegController and turns them into progress, toasts
     * and file handling.
     */
    private class ShellDummy implements ShellCallbacks.ShellCallback {

        @Override
        public void shellOut(String shellLine) {
            getAudioJobProgress(shellLine);
        }

        @Override
        public void processComplete(int exitValue) {


            // Exit value 0 is treated as success; any other value takes the failure path.
            if (exitValue == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FfmpegCompression.this, "Compression complet", Toast.LENGTH_SHORT).show();

                    }


                });


                if (FfmpegCompression.this != null) {
                    progressDialog.dismiss();
                    // API 18 and below are excluded here and covered by the next check, so each
                    // device level sends exactly one broadcast. Newer devices scan just the new
                    // file, and older ones rescan the whole external storage.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(save_path))));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                }

            } else if (progressDialog.isShowing()) {
                // A failed run (not one stopped by Cancel) closes the dialog, deletes the partial
                // output and says so.
                progressDialog.dismiss();
                new File(save_path).delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FfmpegCompression.this, getResources().getString(R.string.Compression_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void processNotStartedCheck(boolean started) {
            // When the process never started, the dialog is closed.
            if (!started) {

                if (FfmpegCompression.this != null) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    progressDialog.dismiss();
                }

            }

        }
    }



}
