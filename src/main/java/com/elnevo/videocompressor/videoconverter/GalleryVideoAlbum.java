package com.elnevo.videocompressor.videoconverter;

/**
 * One media bucket that holds videos: its name, how many videos it holds, and the path of one of
 * them, for the thumbnail.
 */
public class GalleryVideoAlbum {

    private final String bucketName;

    private final int totalCount;

    private final String data;

    public GalleryVideoAlbum(String bucketName, int totalCount, String data) {
        this.bucketName = bucketName;
        this.totalCount = totalCount;
        this.data = data;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public String getData() {
        return this.data;
    }
}
