/*
 * Routes every byte the multipart superclass writes through an anonymous counting filter, which
 * tells the listener the running total after each write. The counter lives in that filter, so each
 * writeTo call starts again from zero.
 */
package com.altato.searchimage.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports the running count of bytes written while it is sent.
 */
public class CustomMultiPartEntity extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long transferred);
    }

    private final ProgressListener listener;

    public CustomMultiPartEntity(HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            long transferred = 0;

            // Overridden so that array writes go straight to the wrapped stream in one piece;
            // FilterOutputStream's own version would split them into single-byte write(int) calls.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }
}
