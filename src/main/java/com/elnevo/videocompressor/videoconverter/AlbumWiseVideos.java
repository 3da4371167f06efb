/*
 * Shows the videos of one MediaStore bucket, whose name arrives in the "Bucket name" intent extra,
 * and opens the tapped one in NewDesigne1. onCreate sets up the toolbar and banner ad, then starts
 * LoadData. LoadData queries the bucket's video rows newest first in the background behind a
 * progress dialog and fills the static videoList with Video objects. It then attaches
 * VideoListAdapter and starts Thumbloader, which fetches a mini thumbnail per video and refreshes
 * the list after each one. A request-1000 result carrying "path" is passed back to this screen's
 * own caller.
 */
package com.elnevo.videocompressor.videoconverter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlbumWiseVideos extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView album_wise_gridview;
    VideoListAdapter videoListAapter;
    /**
     * Shared by LoadData, which replaces it, by the adapter, which keeps the reference it is
     * given, and by Thumbloader, which sets thumbnails on its elements by index.
     */
    static ArrayList<Video> videoList;
    Thumbloader thumbload;
    String bucketName;
    int ps;
    Toolbar toolbar;
    /**
     * Set to the running instance in onCreate.
     */
    public static Activity awv;

    /**
     * Holds the movie path of the last tapped row, written by the row click listener.
     */
    static String path = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        awv = this;
        album_wise_gridview = (ListView) findViewById(R.id.album_wise_images_gridview);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.SelectVideo);


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("317975054D2E46EB521470CFAEA34B5F").build();
        mAdView.loadAd(adRequest);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        album_wise_gridview.setItemsCanFocus(true);
        // Created once and executed from LoadData.onPostExecute; an AsyncTask instance can be
        // executed only once.
        thumbload = new Thumbloader();

        Bundle extras = getIntent().getExtras();

        // The bucket name must come in the launching intent's extras; LoadData binds it as the
        // selection argument of the MediaStore query.
        bucketName = extras.getString("Bucket name");

        album_wise_gridview.setOnItemClickListener(this);

        // LoadData assigns a fresh list in doInBackground, so this one is replaced before any
        // adapter sees it.
        videoList = new ArrayList<Video>();


        new LoadData().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The Up button behaves like Back, action_user is consumed with no effect, and any other
        // item goes to the superclass.
        switch (item.getItemId()) {


            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_user:

                break;


            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The unit index is floor(log base 1024 of size), for example 1536 gives 1.058, so index 1,
     * then 1536/1024 = 1.5, giving "1.5 KB". Sizes of zero or less return "0" with no unit, which
     * avoids taking the log of a non-positive number.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Each unit is taken modulo the next larger one, and hours modulo 24. For example 3,725,000 ms
     * gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, so "01:02:05". A duration of a day or more
     * wraps around.
     */
    public String timeconvert(long duration) {
        int hrs = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;

        return String.format("%02d:%02d:%02d", hrs, min, sec);
    }

    /**
     * Binds Video objects to rows; the objects are the same ones Thumbloader fills, so new
     * thumbnails appear after notifyDataSetChanged.
     */
    public class VideoListAdapter extends BaseAdapter {

        private final ArrayList<Video> videoList;
        private final Context context;
        RelativeLayout rl;

        public VideoListAdapter(Context context, ArrayList<Video> videoList) {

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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates a row and looks up its child views only when there is no recycled view; the
            // holder is stored as the view's tag and reused on later binds.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = layoutInflater.inflate(R.layout.album_wise_video_single, null);

                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.durations = (TextView) convertView.findViewById(R.id.durations);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.size = (TextView) convertView.findViewById(R.id.size);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.selectimage = (ImageView) convertView.findViewById(R.id.select_image);
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbimage);
                viewHolder.chotatick = (ImageView) convertView.findViewById(R.id.imageView55);
                viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.ll1);


                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            final Video video = (Video) getItem(position);


            // Re-attached on every bind, so a recycled row always opens the video at its current
            // position.
            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl = (RelativeLayout) v;
                    path = videoList.get(position).getMoviePath();
                    ps = position;


                    // Passes the path and position as extras; started with startActivity, not for
                    // a result.
                    Intent intent = new Intent(AlbumWiseVideos.this, NewDesigne1.class);
                    intent.putExtra("videopath", path);
                    intent.putExtra("position", position);

                    startActivity(intent);

                }
            });


                // First shows the bitmap Thumbloader stored, which may still be null. Glide then
                // loads a 200x200 center-cropped frame from the file URI into the same view,
                // showing the placeholder until that load finishes.
                if (video.getMoviePath() != null) {


                    viewHolder.thumbnail.setImageBitmap(video.getThumb());


                    File file = new File(video.getMoviePath());
                    Uri uriVideo = Uri.fromFile(file);

                    Glide.with(AlbumWiseVideos.this).load(uriVideo).override(200, 200).centerCrop()
                            .placeholder(getResources().getDrawable(R.drawable.ic_placeholder)).into(viewHolder.thumbnail);


                }

            viewHolder.title.setText(video.getTitle());


            String path = video.getMoviePath();
            File file = new File(path);
            // Both the date and the time text come from the file's last-modified timestamp, not
            // from MediaStore.
            Date lastModDate = new Date(file.lastModified());

            // Full month name, two-digit day and four-digit year; the time uses a 12-hour clock
            // with an AM/PM marker.
            String datee = new SimpleDateFormat("MMMM dd, yyyy").format(lastModDate);
            String time = new SimpleDateFormat("hh:mm aaa").format(lastModDate);
            viewHolder.date.setText(datee);
            viewHolder.size.setText(readableFileSize(video.getSize()));
            String times = timeconvert(video.getDuration());
            viewHolder.durations.setText(times);

            viewHolder.time.setText(time);


            return convertView;
        }


    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {

        TextView title, size, date, durations, time, format;
        ImageView thumbnail, selectimage, chotatick;
        RelativeLayout relativeLayout;
        int id;

    }


    //*************************************
    //Load Data
    //**************************************

    public class LoadData extends AsyncTask<String, Void, String> {
        /**
         * Shown as non-cancelable in onPreExecute and cancelled in onPostExecute once the list is
         * ready.
         */
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            try {
                mDialog = new ProgressDialog(AlbumWiseVideos.this);
                mDialog.setMessage(getResources().getString(R.string.loading_videos));
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String searchParams = null;
                String bucket = bucketName;


                // Binds the single ? to the bucket name, so only videos in that bucket are
                // returned.
                searchParams = "bucket_display_name = ?";

                videoList = new ArrayList();
                Context con = AlbumWiseVideos.this;
                String[] mediaColumns = {"_id", "title", "_data", "mime_type", "_size", "duration", MediaStore.Video.Media.DATA, MediaStore.Video.Media.RESOLUTION,};


                // Newest videos by date taken come first.
                String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                String[] thumbnailColumns = {MediaStore.Video.Thumbnails.DATA};
                Cursor mediaCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, searchParams, new String[]{bucket}, orderBy);
                if (mediaCursor != null) {
                    if (mediaCursor.moveToFirst()) {
                        do {
                            // For each video row, a second query reads its thumbnail data, and
                            // Video is built from the current rows of both cursors plus the
                            // context.
                            final int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID));
                            Cursor thumbnailCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailColumns, "1=" + id, null, null);
                            Video video = new Video(mediaCursor, thumbnailCursor, con);
                            videoList.add(video);
                            // The per-row thumbnail cursor is closed before moving to the next
                            // video.
                            thumbnailCursor.close();

                        } while (mediaCursor.moveToNext());

                        mediaCursor.close();
                    }

                }


                mediaCursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is ignored by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                mDialog.cancel();

                // Receives the list built in doInBackground, which runs before onPostExecute.
                videoListAapter = new VideoListAdapter(AlbumWiseVideos.this, videoList);
                album_wise_gridview.setAdapter(videoListAapter);
                album_wise_gridview.invalidateViews();
                // Started only after the adapter exists, because each of its progress updates
                // calls notifyDataSetChanged on it.
                thumbload.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the "path" extra of a successful request-1000 result as this screen's own
        // result, then closes the screen.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            String ppath = data.getStringExtra("path");
            Intent ii = new Intent();
            ii.putExtra("path", ppath);
            setResult(RESULT_OK, ii);
            finish();

        }
    }


    /**
     * Loads MediaStore mini thumbnails for videoList in the background, publishing progress after
     * each one.
     */
    class Thumbloader extends AsyncTask<Void, Void, Void> {
        Bitmap cover;

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so the list redraws once per loaded thumbnail.
            videoListAapter.notifyDataSetChanged();

        }


        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < videoList.size(); i++) {

                int id = videoList.get(i).getid();

                // Looks up the mini thumbnail by the video's MediaStore id; this call can block,
                // which is why it runs in doInBackground.
                cover = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

                videoList.get(i).setThumb(cover);
                publishProgress();
            }


            return null;
        }
    }


}
