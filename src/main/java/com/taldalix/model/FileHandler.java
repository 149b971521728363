package com.taldalix.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Reads and writes whole text files in the app's private storage (used for the cached menu).
 */
public class FileHandler {

    /**
     * Replaces the file's content. A failure is logged and otherwise ignored, so the next start
     * simply loads the menu again.
     */
    public static void write(String fileName, String content, Context context) {
        FileOutputStream mFileOutputStream = null;
        try {
            // MODE_PRIVATE replaces the old content rather than appending to it, and only this app
            // can open the file.
            mFileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Written as UTF-8, the same charset read decodes with. Changing one without the other
            // garbles any non-ASCII text.
            mFileOutputStream.write(content.getBytes("UTF-8"));
        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            try {
                // Null when openFileOutput failed, so there is nothing to close.
                if (mFileOutputStream != null) {
                    mFileOutputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns "" (never null) when the file does not exist or cannot be read.
     */
    public static String read(String fileName, Context context) {
        FileInputStream mFileInputStream = null;
        try {
            mFileInputStream = context.openFileInput(fileName);
            ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until -1, so the whole file is held in memory whatever its
            // length.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = mFileInputStream.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, count);
            }
            // Decoded only after every byte is read, so a character split across two chunks is
            // still decoded correctly.
            return mOutputStream.toString("UTF-8");
        } catch (Exception mException) {
            return "";
        } finally {
            try {
                if (mFileInputStream != null) {
                    mFileInputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
