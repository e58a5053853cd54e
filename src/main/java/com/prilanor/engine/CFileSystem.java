/*
 * Resolves plain names to files in the directory remembered by init and wraps their streams in a
 * CFile. init must run first, since filesDir stays null until then. Names are not checked, so
 * every caller such as CDailyReward picks its own file name.
 */
package com.prilanor.engine;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files in the app's private files directory.
 */
public class CFileSystem {
    private static File filesDir;

    /**
     * GameActivity.onCreate calls this before anything else of the engine.
     */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static CFile openFileForWriting(String name) throws IOException {
        // FileOutputStream truncates the file, so each write replaces the whole content instead of
        // appending to it.
        return new CFile(null, new DataOutputStream(new FileOutputStream(new File(filesDir, name))));
    }

    /**
     * Throws FileNotFoundException when there is no such file.
     */
    public static CFile openFileForReading(String name) throws IOException {
        return new CFile(new DataInputStream(new FileInputStream(new File(filesDir, name))), null);
    }
}
