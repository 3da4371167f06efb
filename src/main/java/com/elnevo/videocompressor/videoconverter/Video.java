package com.elnevo.videocompressor.videoconverter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Holds the media-store fields of one video row, read once in the constructor. Every field except
 * thumb is final and has no setter.
 */
public class Video {

    private Bitmap thumb;

    private final int id;

    /**
     * Specify the title of the Movie
     */
    private final String title;

    /**
     * Specify the path of the movie
     */
    private final String videoPath;

    /**
     * Specify the movie's mime type
     */
    private final String mimeType;

    /**
     * Specify the duration of the movie
     */
    private final long duration;

    private final long size;

    private final String resolution;

    /**
     * Constructor of the class Movie
     *
     * @param fileCursor
     * The cursor positioned on a video row of the media store
     * @param thumbCursor
     * The cursor of the row's thumbnails
     */
    public Video(Cursor fileCursor, Cursor thumbCursor, Context context) {
        // Title, resolution and size use getColumnIndexOrThrow, so a cursor without those columns
        // throws IllegalArgumentException. The other columns use getColumnIndex, which returns -1
        // for a missing column.
        title = fileCursor.getString(fileCursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        videoPath = fileCursor.getString(fileCursor
                .getColumnIndex(MediaStore.Video.Media.DATA));
        mimeType = fileCursor.getString(fileCursor
                .getColumnIndex(MediaStore.Video.Media.MIME_TYPE));


        resolution=fileCursor.getString(fileCursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
        duration = fileCursor.getLong(fileCursor
                .getColumnIndex(MediaStore.Video.Media.DURATION));
        // The cursor is only read here and never moved, so it must already sit on the wanted row.
        id = fileCursor.getInt(fileCursor.getColumnIndex(MediaStore.Video.Media._ID));

        size=fileCursor.getLong(fileCursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

    }

    public String getTitle() {
        return this.title;
    }

    public String getMoviePath() {
        return this.videoPath;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getid(){
        return this.id;
    }
    public long getSize(){
        return this.size;
    }

    public Bitmap getThumb() {
        return this.thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return ("Movie [title=" + title +",resolution="+resolution+" moviePath=" + videoPath +  ", mimeType=" + mimeType + ", duration=" + duration + ", id="+ id+ "]");
    }
}
