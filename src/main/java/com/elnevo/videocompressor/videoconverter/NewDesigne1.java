/*
 * Forwards the picked video to one of three compression screens. onCreate reads the extras once,
 * and onClick chooses the target activity from the tapped button's id. Every target receives
 * "position". Only the at-this-size path also sends the path and a "width*height" string read from
 * the file's own metadata.
 */
package com.elnevo.videocompressor.videoconverter;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.IOException;

/**
 * Offers the three ways to compress the video picked in AlbumWiseVideos ("videopath" at
 * "position"): by resolution, by bitrate, or at the video's own size.
 */
public class NewDesigne1 extends AppCompatActivity implements View.OnClickListener {

    String video_path;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_designe1);
        video_path = getIntent().getStringExtra("videopath");
        // -1 stands for a missing extra and is passed on unchanged.
        position = getIntent().getIntExtra("position", -1);
        findViewById(R.id.by_resolution).setOnClickListener(this);
        findViewById(R.id.by_bitrate).setOnClickListener(this);
        findViewById(R.id.at_this_size).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Any id other than the first two ends up in the default branch. Only the three buttons
        // registered in onCreate reach this listener.
        switch (v.getId()) {
            case R.id.by_resolution:
                intent = new Intent(this, TabViews.class);
                break;
            case R.id.by_bitrate:
                intent = new Intent(this, VideoBitrateCompression.class);
                break;
            default:
                // The size as FfmpegCompression reads it, "width*height".
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                // The metadata is read from the file on the calling thread, which here is the main
                // thread.
                metaRetriever.setDataSource(video_path);
                String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    // release is declared to throw IOException, so the call needs a catch. A
                    // failure there is only printed, and the intent still starts.
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                intent = new Intent(this, FfmpegCompression.class);
                intent.putExtra("videopath", video_path);
                // For a 320x180 clip the extras hold "320*180", which the test expects.
                intent.putExtra("resolution", width + "*" + height);
        }
        // This is placed after the switch so that all three targets get the same position.
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
