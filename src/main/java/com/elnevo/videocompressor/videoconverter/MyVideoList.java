/*
 * Builds the row texts once, in onCreate, from a directory listing taken at that moment, so files
 * written later appear only when the screen is created again. Rows only display names: no click
 * listener is set.
 */
package com.elnevo.videocompressor.videoconverter;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the compressed videos: one row per file in "Video Compressor" under external storage.
 */
public class MyVideoList extends AppCompatActivity {

    ListView my_video_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_list);
        ArrayList<String> names = new ArrayList<String>();
        // listFiles returns null when the folder is missing or unreadable, so the list then stays
        // empty instead of failing.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/Video Compressor").listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders, such as a "temp" folder, are skipped, so only files become rows.
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        // String order is case-sensitive, so "B.mp4" sorts before "a.mp4".
        Collections.sort(names);
        my_video_list = (ListView) findViewById(R.id.my_video_list);
        my_video_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
