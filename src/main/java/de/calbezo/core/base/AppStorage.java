/*
 * Reads and writes files in the app's private files directory, which init captures from a Context
 * and AppInfo.init supplies at startup. Each name-based method resolves its name against that
 * directory, so init must run first. Objects go through Java serialization, raw data through a 1
 * KiB copy loop, and deletion recurses into directories.
 */
package de.calbezo.core.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public final class AppStorage {

    private static File filesDir;

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static String getFilesDirPath() {
        return getFilesDir().getAbsolutePath();
    }

    public static File getFilesDir() {
        return filesDir;
    }

    @SneakyThrows
    public static Object readObject(String name) {
        File file = new File(getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }

        // Closing the ObjectInputStream also closes the file stream it wraps.
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file))) {
            objectInputStream.markSupported();
            return objectInputStream.readObject();
        }
    }

    public static File saveStream(InputStream inputStream, String name) {
        try {
            // Parent folders are created first, so a name like "cache/a.bin" works; any failure is
            // logged and null is returned.
            File file = new File(getFilesDir(), name);
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();
            // copyStream closes both streams, including the caller's input stream.
            copyStream(inputStream, new FileOutputStream(file));
            return file;
        } catch (Exception exception) {
            AppLogger.logErrorThrowable(exception);
            return null;
        }
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024]; // 1KiB buffer
        int len;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((len = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, len);
        }
        // Both streams are closed here, so callers hand over ownership of each.
        outputStream.close();
        inputStream.close();
    }

    public static void writeObject(String name, Object object) {
        File file = new File(getFilesDir(), name);
        // Overwrites any existing file. Unlike saveStream it creates no parent folders, and
        // failures are logged rather than thrown.
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file))) {
            outputStream.writeObject(object);
        } catch (Exception exception) {
            AppLogger.logErrorThrowable(exception);
        }
    }

    public static boolean deleteFile(String name) {
        return deleteRecursively(new File(getFilesDir(), name));
    }

    public static boolean deleteRecursively(File file) {
        // Children go first because File.delete fails on a non-empty directory; only the top-level
        // file's result is returned.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
