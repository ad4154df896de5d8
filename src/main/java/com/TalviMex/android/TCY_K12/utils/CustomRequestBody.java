/*
 * Streams a file as an OkHttp request body, reading it into the sink's buffer in chunks of up to
 * SEGMENT_SIZE bytes and flushing after each chunk. After each chunk it reports upload progress as
 * a whole percentage to an optional listener, and only when that percentage differs from the last
 * one reported.
 */
package com.TalviMex.android.TCY_K12.utils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body that sends a file and tells its listener how far the upload has got, as a
 * percentage from 0 to 100, each time the percentage changes.
 */
public class CustomRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 8192;

    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public interface ProgressListener {
        void transferred(int num);
    }

    public CustomRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long sent = 0;
        int lastPercent = -1;
        Source source = Okio.source(file);
        try {
            long read;
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                sent += read;
                sink.flush();
                // Integer division truncates. A 20000-byte file read as 8192, 8192 and 3616 bytes
                // gives 40, 81, then 100. For an empty file the loop never runs, so the listener
                // hears nothing.
                int percent = total > 0 ? (int) (sent * 100 / total) : 100;
                if (percent != lastPercent && listener != null) {
                    lastPercent = percent;
                    listener.transferred(percent);
                }
            }
        } finally {
            source.close();
        }
    }
}
