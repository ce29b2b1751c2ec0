/*
 * Holds one constant; the private constructor keeps the class from being instantiated.
 */
package io.linereader;

import java.nio.charset.Charset;

/**
 * Charsets of the line reader.
 */
public final class Charsets {
    /** The only encoding {@link LineReader} accepts (as in DiskLruCache's StrictLineReader). */
    public static final Charset SUPPORTED = Charset.forName("US-ASCII");

    private Charsets() {
    }
}
