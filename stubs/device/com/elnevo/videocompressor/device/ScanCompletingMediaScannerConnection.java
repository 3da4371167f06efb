// Stand-in for the device's media scanner service, as MediaScannerConnection.scanFile reaches it:
// like a device, it calls the listener's onScanCompleted for each path it was given (with no
// content uri, since the media store takes no file outside DCIM, Movies and Pictures here).
package com.elnevo.videocompressor.device;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ScanCompletingMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback != null) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }
}
