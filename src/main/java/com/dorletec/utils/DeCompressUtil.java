/*
 * Unpacks a zip archive entry by entry into folder/name, creating directories as entries need
 * them. If anything throws, or the archive yields no entries, the whole target folder is removed
 * again. copy streams the current entry's bytes, and delete removes a tree depth-first.
 */
package com.dorletec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks theme archives.
 */
public class DeCompressUtil {

    /**
     * Unpacks the zip archive into folder/name. An archive that can't be read leaves no folder
     * behind and throws.
     */
    public static void deCompressTheme(String archive, String folder, String name) throws Exception {
        File target = new File(folder, name);
        // Set only after every entry has been written, so the finally block can tell success apart
        // from any exception thrown on the way.
        boolean done = false;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            int count = 0;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // A file entry may come before its directory entry, or without one, so its
                    // parent folders are created here as well.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // Reads from a ZipInputStream stop at the end of the current entry, so
                        // this copies just one entry's bytes and leaves the stream open for the
                        // next getNextEntry.
                        copy(zip, out);
                    }
                }
                count++;
            }
            // Data that ZipInputStream doesn't recognise can yield no entries instead of an error,
            // so a count of zero is turned into a failure here.
            if (count == 0) {
                throw new IOException("Not a theme archive: " + archive);
            }
            done = true;
        } finally {
            if (!done) {
                // Runs before any exception propagates, so a failed unpack removes whatever part
                // of the folder was already written.
                delete(target);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Children go first because File.delete removes only empty directories; listFiles returns null
     * for a plain file, which ends the recursion.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
