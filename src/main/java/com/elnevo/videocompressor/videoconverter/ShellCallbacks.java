/*
 * Defines callbacks for a shell process: each output line, its exit value, and whether it started.
 */
package com.elnevo.videocompressor.videoconverter;

public class ShellCallbacks {

    public interface ShellCallback {
        void shellOut(String shellLine);
        void processComplete(int exitValue);
        void processNotStartedCheck(boolean started);
    }
}
