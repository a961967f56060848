/*
 * Describes one download and how it is serialized; equality, hash and notification id all derive
 * from the url, so two objects with one url collide in sets and share the same id.
 */
package com.calvafen.launcher.common.download;

import android.content.ComponentName;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A download: what to fetch, for which app, and the file it goes to. Two downloads of the same
 * url are the same download.
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String downloadUrl;
    /** The app the download is for; kept as its flattened name when serialized. */
    public transient ComponentName component;
    public String name;
    public int type;
    /** The id of the download's notification. */
    public int id;
    /**
     * Only the absolute path is kept, so getContent builds a new File on each call.
     */
    private final String path;
    /** The percentage downloaded so far. */
    public int progress;

    public DownloadInfo(String downloadUrl, ComponentName component, String name, int type, File target) {
        this.downloadUrl = downloadUrl;
        this.component = component;
        this.name = name;
        this.type = type;
        // The same number hashCode returns, the url's String hash.
        this.id = downloadUrl.hashCode();
        this.path = target.getAbsolutePath();
    }

    /** The file the download is written to. */
    public File getContent() {
        return new File(path);
    }

    /** Starts the progress over. */
    public void flush() {
        progress = 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadInfo && downloadUrl.equals(((DownloadInfo) o).downloadUrl);
    }

    @Override
    public int hashCode() {
        return downloadUrl.hashCode();
    }

    /**
     * The component is written after the default fields as its flattened string or null, and
     * readObject must read it back in that same position.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(component != null ? component.flattenToString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String flattened = (String) in.readObject();
        // unflattenFromString gives null for a string without the package/class separator, leaving
        // the component null.
        component = flattened != null ? ComponentName.unflattenFromString(flattened) : null;
    }
}
