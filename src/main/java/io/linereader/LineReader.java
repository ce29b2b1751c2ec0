/*
 * Reads text lines from a byte stream through its own buffer. readLine scans buf between pos and
 * limit for LF, and fill reloads the buffer from the start when it runs out. A line longer than
 * what is left in the buffer is gathered in a ByteArrayOutputStream across refills. readLine and
 * close both synchronise on the wrapped stream, and close marks the reader closed by nulling buf.
 */
package io.linereader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LineReader implements Closeable {

    public final InputStream stream;
    public final Charset charset;
    /**
     * The unread bytes are buf[pos, limit); pos >= limit means the buffer is used up.
     */
    public byte[] buf;
    public int pos;
    public int limit;
    public static final byte CR = 13;

    public static final byte LF = 10;

    public LineReader(InputStream stream, Charset charset) {
        // Uses an 8192-byte buffer.
        this(stream, 8192, charset);
    }

    public LineReader(InputStream stream, int capacity, Charset charset) {
        if (stream == null || charset == null) {
            throw new NullPointerException();
        } else if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        } else if (!charset.equals(Charsets.SUPPORTED)) {
            throw new IllegalArgumentException("Unsupported encoding");
        } else {
            this.stream = stream;
            this.charset = charset;
            this.buf = new byte[capacity];
        }
    }

    /**
     * 从输入流中读取一行文本
     * 行以"\n"或"\r\n"结尾, 返回的文本不含行结束符
     * @return the line read
     * @throws EOFException if the end of stream is reached before a line terminator
     */
    public String readLine() throws IOException {
        synchronized (this.stream) {
            if (this.buf == null) {
                throw new IOException("LineReader is closed");
            } else {
                // On the first call or an empty buffer this refills, and it throws EOFException at
                // end of stream.
                if (this.pos >= this.limit) {
                    this.fill();
                }

                for (int i = this.pos; i != this.limit; ++i) {
                    if (this.buf[i] == LF) {
                        // A CR right before the LF is dropped only if it lies in this same run.
                        // For the bytes "ab\r\ncd" the result is "ab" and pos becomes 4, just
                        // after the LF.
                        int end = i != this.pos && this.buf[i - 1] == CR ? i - 1 : i;
                        String res = new String(this.buf, this.pos, end - this.pos, this.charset.name());
                        this.pos = i + 1;
                        return res;
                    }
                }

                // Starts with room for the leftover bytes plus 80 more for the rest of the line.
                ByteArrayOutputStream out = new ByteArrayOutputStream(this.limit - this.pos + 80) {
                    @Override
                    public String toString() {
                        // The CR is checked here because a "\r\n" pair can be split, with the CR
                        // copied from one buffer before the LF turns up in the next.
                        int length = (this.count > 0 && this.buf[this.count - 1] == CR) ? this.count - 1 : this.count;

                        try {
                            return new String(this.buf, 0, length, getCharset(LineReader.this).name());
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                    }
                };

                while(true) {
                    out.write(this.buf, this.pos, this.limit - this.pos);
                    // With limit at -1, if fill throws EOFException the next readLine sees an
                    // empty buffer and refills, rather than re-reading bytes already copied into
                    // out.
                    this.limit = -1;
                    this.fill();

                    for (int end = this.pos; end != this.limit; ++end) {
                        if (this.buf[end] == LF) {
                            if (end != this.pos) {
                                out.write(this.buf, this.pos, end - this.pos);
                            }
                            this.pos = end + 1;
                            return out.toString();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (this.stream) {
            // Checking buf first makes close safe to repeat: the stream is closed once.
            if (this.buf != null) {
                this.buf = null;
                this.stream.close();
            }
        }
    }

    private void fill() throws IOException {
        // read may return fewer bytes than the buffer holds; only buf[0, result) is valid
        // afterwards.
        int result = this.stream.read(this.buf, 0, this.buf.length);
        if (result == -1) {
            throw new EOFException();
        } else {
            this.pos = 0;
            this.limit = result;
        }
    }

    /**
     * Called from the anonymous stream in readLine, where this means that stream, so the reader is
     * passed in explicitly.
     */
    public static Charset getCharset(LineReader lineReader) {
        return lineReader.charset;
    }
}
