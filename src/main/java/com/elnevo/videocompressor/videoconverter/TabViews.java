package com.elnevo.videocompressor.videoconverter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts OneFragment, which compresses the video at "position" of AlbumWiseVideos.videoList by
 * resolution.
 */
public class TabViews extends AppCompatActivity {

    /**
     * Read by OneFragment; -1 when no "position" extra was passed.
     */
    public int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_views);
        position = getIntent().getIntExtra("position", -1);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new OneFragment()).commit();
        }
    }
}
