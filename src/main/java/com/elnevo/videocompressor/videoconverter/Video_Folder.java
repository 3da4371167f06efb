package com.elnevo.videocompressor.videoconverter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: one row per media bucket that holds videos, with its count and a thumbnail of one of
 * its videos. Tapping a row opens AlbumWiseVideos with the "Bucket name" extra.
 */
public class Video_Folder extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The running instance, so that a finished compression can close it.
     */
    public static Activity videofolder;
    ListView lvVideoAlbum;
    VideoAlbumAdapter videoAlbumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_folder);
        videofolder = this;
        lvVideoAlbum = (ListView) findViewById(R.id.listViewAlbum);
        videoAlbumAdapter = new VideoAlbumAdapter(this);
        videoAlbumAdapter.setData(getVideoAlbums());
        lvVideoAlbum.setAdapter(videoAlbumAdapter);
        lvVideoAlbum.setOnItemClickListener(this);
    }

    /**
     * Buckets in name order; each keeps the path of the first of its videos that the query returns.
     */
    private ArrayList<GalleryVideoAlbum> getVideoAlbums() {
        String[] columns = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
        Map<String, String> bucketData = new LinkedHashMap<String, String>();
        Map<String, Integer> bucketCount = new HashMap<String, Integer>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucket = cursor.getString(0);
                if (!bucketData.containsKey(bucket)) {
                    bucketData.put(bucket, cursor.getString(1));
                    bucketCount.put(bucket, 0);
                }
                bucketCount.put(bucket, bucketCount.get(bucket) + 1);
            }
            cursor.close();
        }
        ArrayList<GalleryVideoAlbum> albums = new ArrayList<GalleryVideoAlbum>();
        for (Map.Entry<String, String> bucket : bucketData.entrySet()) {
            albums.add(new GalleryVideoAlbum(bucket.getKey(), bucketCount.get(bucket.getKey()), bucket.getValue()));
        }
        return albums;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AlbumWiseVideos.class);
        intent.putExtra("Bucket name", videoAlbumAdapter.getItem(position).getBucketName());
        startActivity(intent);
    }
}
