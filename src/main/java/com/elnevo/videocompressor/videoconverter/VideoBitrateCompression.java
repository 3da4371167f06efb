/*
 * Screen that offers three reduced rates for one chosen video and runs an ffmpeg job that writes
 * the result into the app's folder on external storage. onCreate reads the video picked by the
 * intent's position from AlbumWiseVideos.videoList, pulls width, height, bitrate and duration from
 * its metadata, derives three scaled rate values and lists them; it also builds the
 * FfmpegController and a progress dialog with a Cancel button. Tapping a row, or confirming
 * openDialog, shows the dialog and calls ffmpegJob, which runs the conversion on a worker thread.
 * ShellDummy receives the job's output lines and exit code, feeding getAudioJobProgress and
 * closing the dialog. All of these share the activity's fields, so onCreate must have filled
 * save_path and the rate fields before a job starts.
 */
package com.elnevo.videocompressor.videoconverter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoBitrateCompression  extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt in onCreate for the chosen video: labels 75%, 50% and 25% and, index for index, the
     * rate strings derived from its bitrate. Static, so they outlive this instance.
     */
    static ArrayList<String> videoList;
    static ArrayList<String> videoList_resolution;
    /**
     * Set to this instance in onCreate; being static, it refers to the latest created screen.
     */
    public static Activity awv;
    Button resolution_manually;
    VideoListAdapter videoListAapter;
    private ArrayList<GalleryVideoAlbum> arrayListAlbums;
    ListView percent_listview;
    String video_path, video_length, video_bitrate;
    String video_name, vid_dur,bitrate25,bitrate75,bitrate50;
    FfmpegController ffmpeg = null;
    private ListView lvPhotoAlbum;
    TextView dur, size, tvvideoname;
    ProgressDialog progressDialog;
    /**
     * prog_max is the video's duration in milliseconds from metadata; prog_min is never assigned
     * in this class, so it stays 0. totSeconds and currentTime are seconds parsed from ffmpeg
     * output.
     */
    int currentTime, totSeconds, sampleRate, channelCount, bitRate,prog_min,prog_max;
    Boolean res_selection = true;
    ImageView ivVideoThumbnail;
    Toolbar toolbar;
    /**
     * save_path is the output .mp4 and video_in_path the source; width, height and bit are the raw
     * metadata strings, null when the retriever has no value for that key.
     */
    String res, res2,height,width,extension,video_in_path,bitrate,frame_rate,resolution,resolution75,resolution50,resolution25,file_size,save_path,bit;
    int position;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The compressor folder must exist before ffmpeg writes save_path into it; mkdirs here
        // also creates it as the temp folder's parent.
        File folder_temp = new File(Environment.getExternalStorageDirectory()+"/Video Compressor/temp");
        if (!folder_temp.exists()) {
            folder_temp.mkdirs();
        }
        String compressDir = Environment.getExternalStorageDirectory()+"/Video Compressor";
        createDirIfNotExists(compressDir);
        setContentView(R.layout.activity_video_view);
        awv = this;
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Select Video");

        dur = (TextView) findViewById(R.id.durations);
        size = (TextView) findViewById(R.id.size);

        ivVideoThumbnail = (ImageView) findViewById(R.id.thumbimage);
        tvvideoname = (TextView) findViewById(R.id.title);
        // Seconds since the epoch, appended to the title so each second gives a new output name: a
        // title clip becomes clip, then the seconds count, then .mp4.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();

        // -1 when the extra is absent; then no video is read and the rate list never gets an
        // adapter.
        position= getIntent().getIntExtra("position", -1);

        lvPhotoAlbum = (ListView) findViewById(R.id.listViewAlbum);

        arrayListAlbums = new ArrayList<GalleryVideoAlbum>();
        percent_listview = (ListView) findViewById(R.id.album_wise_images_gridview);
        percent_listview.setItemsCanFocus(true);


        ActionBar actionBar = getSupportActionBar();
        // Enabling Up / Back navigation
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }



        if (position != -1) {
            if(AlbumWiseVideos.videoList!=null) {
                video_path = AlbumWiseVideos.videoList.get(position).getMoviePath();
                video_name = AlbumWiseVideos.videoList.get(position).getTitle();
                tvvideoname.setText(video_name);
                save_path = compressDir
                        + File.separator + video_name + ts + ".mp4";
                // A mime type of video/mp4 splits on the slash into video and mp4, so extension
                // becomes mp4.
                String[] ext_ar=  AlbumWiseVideos.videoList.get(position).getMimeType().split("\\/");
                extension = ext_ar[ext_ar.length - 1];
                video_in_path = video_path;
                // Mini thumbnail decoded from the file itself; a null result clears the image
                // view.
                final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video_in_path, MediaStore.Video.Thumbnails.MINI_KIND);
                ivVideoThumbnail.setImageBitmap(thumb);
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(video_in_path);
                height=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                width=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                bit=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                vid_dur = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // release is declared to throw IOException on newer SDKs, hence the catch; the
                // strings already extracted stay usable after it.
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Duration must be present and numeric. Integer.parseInt throws
                // NumberFormatException otherwise, null included. A missing bitrate is taken as
                // the file's average: its bits over its duration.
                prog_max = Integer.parseInt(vid_dur);
                // For a 10,000,000-byte file lasting 20,000 ms: 10,000,000 * 8000 / 20,000 =
                // 4,000,000 bits per second.
                if (bit == null) bit = String.valueOf(new File(video_in_path).length() * 8000 / prog_max);
                 int bit_rate =Integer.parseInt(bit);
                 // Each value is the bitrate divided by 10000 with integer division, then scaled.
                 // For 4,000,000: 4,000,000 / 10000 = 400, so the 75% entry is 400 * 3 / 4 = 300,
                 // the 50% entry 200 and the 25% entry 100. Bitrates below 10000 give 0 for all
                 // three.
                 int bitrate1=(bit_rate/10000*3)/4;
                bitrate75= String.valueOf(bitrate1);
                int bitrate2=(bit_rate/10000)/2;
                bitrate50= String.valueOf(bitrate2);
                int bitrate3=(bit_rate/10000)/4;
                bitrate25= String.valueOf(bitrate3);
                // Width and height joined with *, e.g. 1920*1080.
                resolution = width+"*"+height;
                Toast.makeText(this,bit,Toast.LENGTH_SHORT).show();
                videoList=new ArrayList<String>();
                videoList.add("75%");
                videoList.add("50%");
                videoList.add("25%");
                videoList_resolution=new ArrayList<String>();
                videoList_resolution.add(bitrate75);
                videoList_resolution.add(bitrate50);
                videoList_resolution.add(bitrate25);
                // The adapter receives the rate list but draws each row from the bitrate fields by
                // position; its row count comes from the list, three here.
                videoListAapter=new VideoListAdapter(VideoBitrateCompression.this,videoList_resolution);
                percent_listview.setAdapter(videoListAapter);
                // Row taps go to onItemClick, which starts the job with that row's rate.
                percent_listview.setOnItemClickListener(this);



            }
        }
        // On IOException, ffmpeg stays null and the screen closes.
        try {
            ffmpeg = new FfmpegController(this);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.ffmpeg_not_loaded), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Horizontal bar whose max and progress are set in seconds by getAudioJobProgress; back
        // and outside touches don't close it, only the Cancel button does.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait while progressing...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Dismissing before the process ends means processComplete then finds the dialog
                // hidden and skips its failure toast; the partial output is deleted here instead.
                progressDialog.dismiss();
                if (ffmpeg.process != null)
                    ffmpeg.process.destroy();
                File file_delete = new File(save_path);
                if(file_delete.exists()){
                    file_delete.delete();
            }
            }
        });


    }

    /**
     * Asks for width and height, hinted with the source values. OK joins the typed text as w*h,
     * even when a field is empty, clears res_selection, shows the progress dialog and passes that
     * text to ffmpegJob in the rate's place.
     */
    public void openDialog() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        linearLayout.setPadding(30, 0, 30, 0);
        final EditText saveas = new EditText(this);
        final EditText saveas_h = new EditText(this);
        saveas.setHint(width);
        saveas_h.setHint(height);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.enterresolution));
        linearLayout.addView(saveas);
        linearLayout.addView(saveas_h);
        dialog.setView(linearLayout);
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String w = saveas.getEditableText().toString();
                String h = saveas_h.getEditableText().toString();
                res2 = w + "*" + h;
                res_selection = false;
                progressDialog.show();
                ffmpegJob(res2);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.show();
    }


    /**
     * Builds a dialog with two text fields whose input is never read; both buttons only cancel it.
     */
    private void dialogue_resolution()
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Write your message here.");

// Set up the input
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        input.setLayoutParams(lp);
        builder1.setView(input);

        final EditText input1 = new EditText(this);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        input.setLayoutParams(lp1);
        builder1.setView(input1);


        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * mkdirs creates missing parents too; ret never changes, so the result is true whether or not
     * the folder could be made.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return ret;
    }



    /**
     * Lists the three compression choices; each row shows its percentage label twice, in the
     * percentage and size views, plus the matching rate string.
     */
    public class VideoListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<String> videoList;
        RelativeLayout rl;

        public VideoListAdapter(Context context, ArrayList<String> videoList) {

            this.context = context;
            this.videoList = videoList;
        }

        @Override
        public int getCount() {
            return videoList.size();
        }


        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and tagged with their holder; recycled rows reuse it and get
            // their text rewritten below.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.compress_list_item, null);
                viewHolder.percentage = (TextView) convertView.findViewById(R.id.title);
                viewHolder.resolution = (TextView) convertView.findViewById(R.id.durations);
                viewHolder.size = (TextView) convertView.findViewById(R.id.size);
                viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.ll1);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();

            }

               // Text is chosen by position from the activity's bitrate fields, not from
               // videoList; only positions 0 to 2 are written, matching the three entries onCreate
               // adds.
               if (position == 0) {
                   viewHolder.percentage.setText("75%");
                   viewHolder.resolution.setText(bitrate75);
                   viewHolder.size.setText("75%");
               }
            if (position == 1) {
                viewHolder.percentage.setText("50%");
                viewHolder.resolution.setText(bitrate50);
                viewHolder.size.setText("50%");
            }
              if (position == 2) {
                   viewHolder.percentage.setText("25%");
                   viewHolder.resolution.setText(bitrate25);
                   viewHolder.size.setText("25%");
               }



            return convertView;
        }
    }

    /**
     * Row holder for VideoListAdapter: percentage, resolution and size are the row's title,
     * durations and size views.
     */
    class ViewHolder {
        int id;
        TextView size, percentage, resolution;
        RelativeLayout relativeLayout;
    }



    /**
     * The worker thread prepares its own Looper so that handlers made during the call have a
     * queue. The looper is quit once the job has ended, so loop() returns and the thread ends.
     */
    private void ffmpegJob(final String video_bitrate) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                ShellDummy shell = new ShellDummy();
                // Converts video_in_path into save_path at the given rate string; output lines and
                // the exit code reach shell's callbacks.
                ffmpeg.audioVideoMixerOperationMuteVideoBitrate(new File(video_in_path),video_bitrate,
                       new File(save_path),shell);

                // Because quit() runs before loop(), loop() returns at once and messages still
                // queued on this thread are dropped rather than run.
                Looper.myLooper().quit();
                Looper.loop();
            }

        });
        thread.start();

    }

    @Override

    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Shows the progress dialog, then starts the job with the tapped row's rate: row 0 uses
        // the 75% value, row 1 the 50% and row 2 the 25%.
        progressDialog.show();
        if(position==0){
            ffmpegJob(bitrate75);
        }
        else if (position==1){
            ffmpegJob(bitrate50);
        }

        else if (position==2){
            ffmpegJob(bitrate25);
        }

    }


    /**
     * Bridges the job to this screen: each output line goes to the progress parser, and the exit
     * code decides how the job ends.
     */
    private class ShellDummy implements ShellCallbacks.ShellCallback {

        public void shellOut(String msg) {
            getAudioJobProgress(msg);
        }

        public void processComplete(int exitValue) {
            // Exit value 0 shows the toast, dismisses the dialog and triggers a media scan. Any
            // other exit while the dialog shows (not after Cancel) dismisses it, deletes the
            // partial output and says so.
            if (exitValue == 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(VideoBitrateCompression.this, "Compression complet",
                                Toast.LENGTH_SHORT).show();


                    }
                });

                if (VideoBitrateCompression.this != null) {
                    progressDialog.dismiss();

                    // JELLY_BEAN_MR2 is 18 and KITKAT is 19, so exactly one broadcast is sent: a
                    // scan of the new file from KitKat on, or a remount notice for all external
                    // storage before it.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(save_path))));
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment.getExternalStorageDirectory())));
                    }

                }
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                new File(save_path).delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoBitrateCompression.this, getResources().getString(R.string.Compression_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * When the process failed to start, only the dialog is dismissed; the posted runnable is
         * empty, so no message is shown and no file is deleted.
         */
        public void processNotStartedCheck(boolean isStart) {
            if (!isStart) {
                if (VideoBitrateCompression.this != null) {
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


    /**
     * An output line may carry the total duration or the current position, and either is kept in
     * its field. Updates are posted only once a duration line has been seen, making totSeconds
     * non-zero.
     */
    private void getAudioJobProgress(String msg) {

        // Each dot matches any one character, so every field is two characters wide, as in
        // Duration: 00:01:35.50.
        Pattern dur = Pattern
                .compile("Duration: (..):(..):(..)\\.(..)");
        Matcher m = dur.matcher(msg);
        if (m.find()) {
            totSeconds = getTotSeconds(m);
        }
        Pattern progress = Pattern.compile("time=(..):(..):(..)\\.(..)");
        Matcher progressMatch = progress.matcher(msg);
        if (progressMatch.find()) {
            currentTime = getTotSeconds(progressMatch);
        }
        if (totSeconds != 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The bar's max comes from the metadata duration, not the parsed one: 95,500
                    // ms with prog_min 0 gives 95, and progress is currentTime in whole seconds.
                    int timess = (prog_max - prog_min )/ 1000;
                    progressDialog.setMax(timess);
                    progressDialog.setProgress(currentTime);
                }
            });
        }
    }

    /**
     * For 01:02:03.75: 3600 + 120 + 3 = 3723 seconds, and 75 hundredths exceed 50, so 3724 is
     * returned; .50 itself does not round up.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getTotSeconds(Matcher m) {
        int h, mt, s, frac;
        h = Integer.parseInt(m.group(1));
        mt = Integer.parseInt(m.group(2));
        s = Integer.parseInt(m.group(3));
        frac = Integer.parseInt(m.group(4));
        long hToSec = TimeUnit.HOURS.toSeconds(h);
        long mToSec = TimeUnit.MINUTES.toSeconds(mt);
        int tot = (int) (hToSec + mToSec + s);
        if (frac > 50)
            tot = tot + 1;
        return tot;
    }
    /**
     * For 1,572,864 bytes, log base 1024 is about 2.06, giving 2 groups: 1,572,864 / 1024^2 = 1.5,
     * shown as 1.5 MB. Zero or negative sizes give 0; units stop at TB, so sizes must stay below
     * 1024^5 bytes.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


}
