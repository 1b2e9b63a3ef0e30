package com.allano.chori.android.activity.association.detail;

/**
 * A picture or video of the media store: path, name, time added (seconds) and, for a video, its
 * duration in ms. Sorted newest first.
 */
public class FileItem implements Comparable<FileItem> {
    public enum Type { Image, Video }

    public String path;
    public String name;
    public String time;
    public Type type;
    public long duration;

    public FileItem(String path, String name, String time, Type type) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.type = type;
    }

    @Override
    public int compareTo(FileItem other) {
        return Long.compare(toLong(other.time), toLong(time));
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
