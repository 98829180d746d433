/*
 * Compresses outgoing request bodies with gzip before they are sent. intercept leaves a request
 * unchanged when it has no body, its body reports fewer than minGzipSize bytes, or it already has
 * a Content-Encoding header. Otherwise it wraps the body with gzipBody, turns the compressed bytes
 * into an in-memory body with bufferBody, and sends a copy of the request with the same method and
 * Content-Encoding set to gzip.
 */
package com.weltalin.ad.sdk.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {

    // 请求体不小于该字节数且未设置Content-Encoding时进行Gzip压缩
    public static int minGzipSize = 1024;

    /**
     * Writes the given body into memory once, at call time, so its size becomes a known
     * contentLength; writeTo sends a snapshot, so the body can be written more than once.
     */
    private RequestBody bufferBody(final RequestBody sb) throws IOException {
        final Buffer bb = new Buffer();
        sb.writeTo(bb);

        return new RequestBody() {
            @Override
            public long contentLength() {
                return bb.size();
            }

            @Override
            public MediaType contentType() {
                return sb.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(bb.snapshot());
            }
        };
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public long contentLength() {
                // The compressed size is not known before writing, so -1 is reported here and
                // bufferBody supplies the real length.
                return -1;
            }

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the wrapper finishes the gzip stream and writes its trailer.
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();

        if (req.body() == null
                || req.body().contentLength() < minGzipSize
                || req.header("Content-Encoding") != null) {
            return chain.proceed(req);
        }

        String m = req.method();

        RequestBody newBody = gzipBody(req.body());

        // Compression runs here, inside bufferBody, so the rebuilt request carries the compressed
        // length rather than -1.
        newBody = bufferBody(newBody);

        Request sr = req.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(m, newBody)
                .build();

        return chain.proceed(sr);
    }
}
