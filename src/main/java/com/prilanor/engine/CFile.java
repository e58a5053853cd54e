/*
 * Wraps one data stream handed out by CFileSystem. Exactly one of in and out is set, so only the
 * read or the write method that matches the opening mode may be called. Ints take four big-endian
 * bytes, as the Data streams define.
 */
package com.prilanor.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A private file opened by CFileSystem, either for reading or for writing.
 */
public class CFile {
    private final DataInputStream in;
    private final DataOutputStream out;

    CFile(DataInputStream in, DataOutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public void close() throws IOException {
        // in is null for a file opened for writing, so its presence decides which stream gets
        // closed.
        if (in != null) {
            in.close();
        } else {
            out.close();
        }
    }
}
