// Stand-in for the Umeng analytics SDK (payload cache); not the vendor's code.
package com.umeng.analytics;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Two files in the app's files folder: the serialized events not yet sent (a, b(), c) and the
 * envelope of a failed post, kept for the next send (b(byte[]), d, e, f).
 */
public final class g {
    private final File data;
    private final File kept;

    private g(Context context) {
        data = new File(context.getFilesDir(), "analytics_data");
        kept = new File(context.getFilesDir(), "analytics_kept");
    }

    public static g a(Context context) {
        return new g(context);
    }

    public void a(byte[] bytes) {
        write(data, bytes);
    }

    public byte[] b() {
        return read(data);
    }

    public void c() {
        data.delete();
    }

    public void b(byte[] bytes) {
        write(kept, bytes);
    }

    public byte[] d() {
        return read(kept);
    }

    public void e() {
        kept.delete();
    }

    public boolean f() {
        return kept.exists();
    }

    private static void write(File file, byte[] bytes) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
        } catch (IOException ignored) {
        }
    }

    /** Null when the file is missing or unreadable. */
    private static byte[] read(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            in.close();
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }
}
