/*
 * Sends a response body into a fixed file and yields that file as the result, deleting it when the
 * request does not succeed.
 */
package com.dorletec.executor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the body to its file.
 */
public class RuiHttpFileCallback extends RuiHttpCallback<File> {
    private final File target;

    public RuiHttpFileCallback(File target) {
        this.target = target;
    }

    @Override
    OutputStream openOutput() throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            // Missing directories are created, and FileOutputStream truncates a file that already
            // exists.
            parent.mkdirs();
        }
        return new FileOutputStream(target);
    }

    @Override
    File result(OutputStream out) {
        return target;
    }

    @Override
    void discard() {
        // RuiHttpTask calls this on a cancel mid-read or an IO failure, so no partial file stays
        // behind.
        target.delete();
    }
}
