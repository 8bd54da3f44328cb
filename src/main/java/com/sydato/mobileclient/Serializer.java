/*
 * Stores pending writes and timestamped HTTP responses in DiskLruCache entries, each spread over
 * three streams: response metadata at index 0, response body at index 1, and the remaining fields
 * at index 2. Each serialize method has a matching deserialize method that must read fields in
 * exactly the order they were written, because the format carries no field names. Numbers are
 * written as decimal text ending in a newline, and strings as a UTF-8 byte count followed by the
 * raw bytes. Call arguments are stored as JSON and turned back into objects using the generic
 * parameter types of the method named in the stored method string.
 */
package com.sydato.mobileclient;

import com.google.gson.Gson;
import com.sydato.core.Methods;
import com.sydato.core.OkHttpUtil;
import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpAccess;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.okhttp.internal.http.OkHeaders;
import com.squareup.okhttp.internal.http.StatusLine;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Sink;
import okio.Source;

class Serializer {
    /**
     * Stream indexes within one cache entry, so the cache must be opened with at least three
     * values per entry for OTHER to be usable.
     */
    private static final int RESPONSE_METADATA = 0;
    private static final int RESPONSE_BODY = 1;
    private static final int OTHER = 2;

    /**
     * Fields come from the OTHER stream in the order serializeWrite wrote them: id, method string,
     * arguments, timestamp, error flag with optional error fields, then completion flag.
     */
    public static SerializableWrite deserializeWrite(Gson gson, DiskLruCache.Snapshot snapshotValue) throws IOException, ClassNotFoundException, NoSuchMethodException {
        BufferedSource source = Okio.buffer(snapshotValue.getSource(OTHER));
        String id = readString(source);
        String methodString = readString(source);
        // The method must resolve in this process, because its parameter types decide what class
        // each JSON argument becomes; a missing class or method surfaces as the declared checked
        // exceptions.
        Type[] params = getParameterTypes(methodString);
        List<Object> args = readParamList(gson, source, params);
        long timestamp = readLong(source);
        Error error = null;
        // Any non-zero flag counts as an error, while completion below requires exactly 1;
        // serializeWrite only ever writes 0 or 1.
        boolean hasError = (readInt(source) != 0);
        if (hasError) {
            // Body is read before message to match the write order, even though the Error
            // constructor takes the message first.
            String body = readNullableString(source);
            String message = readNullableString(source);
            int statusCode = readInt(source);
            error = new Error(message, body, statusCode);
        }
        Response response = null;
        boolean complete = (readInt(source) == 1);
        if (complete) {
            // The response is only read back when complete, because an incomplete write leaves the
            // metadata and body streams empty.
            response = deserializeRawResponse(snapshotValue);
        }
        source.close();
        return new SerializableWrite(timestamp, id, methodString, args, response, error);
    }

    /**
     * The response streams are written before the OTHER stream; for an incomplete write they are
     * still opened and closed empty, because DiskLruCache will not commit a new entry that lacks a
     * value for some index.
     */
    public static void serializeWrite(Gson gson, DiskLruCache.Editor editor, SerializableWrite write) throws IOException {
        if (write.complete()) {
            serializeRawResponse(write.getResponse(), editor);
        } else {
            emptyWrite(editor, RESPONSE_BODY);
            emptyWrite(editor, RESPONSE_METADATA);
        }
        BufferedSink sink = Okio.buffer(editor.newSink(OTHER));
        writeString(sink, write.id);
        writeString(sink, write.methodString);
        writeParamList(gson, sink, write.args);
        writeLong(sink, write.timestamp);
        // Error and completion flags are written as 1 or 0 so deserializeWrite can tell whether
        // the optional sections follow.
        writeInt(sink, write.failed() ? 1 : 0);
        if (write.failed()) {
            Error error = write.getError();
            writeNullableString(sink, error.body);
            writeNullableString(sink, error.message);
            writeInt(sink, error.statusCode);
        }
        writeInt(sink, write.complete() ? 1 : 0);
        sink.close();
    }

    /**
     * Opening and closing a sink with nothing written leaves a zero-length value at that index.
     */
    public static void emptyWrite(DiskLruCache.Editor editor, int index) throws IOException {
        editor.newSink(index).close();
    }

    /**
     * Here the OTHER stream holds only the timestamp, unlike entries written by serializeWrite, so
     * the two entry kinds cannot be read with each other's method.
     */
    public static TimestampedResponse deserializeResponse(DiskLruCache.Snapshot value) throws IOException {
        Response response = deserializeRawResponse(value);
        BufferedSource source = Okio.buffer(value.getSource(OTHER));
        long timestamp = readLong(source);
        source.close();
        return new TimestampedResponse(timestamp, response);
    }

    public static void serializeResponse(TimestampedResponse value, DiskLruCache.Editor editor) throws IOException {
        serializeRawResponse(value.response, editor);
        BufferedSink sink = Okio.buffer(editor.newSink(OTHER));
        writeLong(sink, value.timestamp);
        sink.close();
    }

    /**
     * Entry parses the metadata stream and then reads the whole body stream into memory to build
     * the response.
     */
    public static com.squareup.okhttp.Response deserializeRawResponse(DiskLruCache.Snapshot snapshot) throws IOException {
        Source source = snapshot.getSource(RESPONSE_METADATA);
        Response response = new Entry(source).response(snapshot);
        return OkHttpUtil.reusableResponse(response);
    }

    public static void serializeRawResponse(com.squareup.okhttp.Response response, DiskLruCache.Editor editor) throws IOException {
        // Metadata is written first, then the body is copied from the response's own body source,
        // consuming all of it.
        new Entry(response).writeTo(editor);

        // Pull the response body into a buffer and write it to the body entry.
        Buffer buffer = new Buffer();
        // The whole body is held in a memory buffer before being written, so its size is bounded
        // by available heap.
        ResponseBody responseBody = response.body();
        BufferedSource bodySource = responseBody.source();
        bodySource.readAll(buffer);
        Sink sink = editor.newSink(RESPONSE_BODY);
        sink.write(buffer, buffer.size());
        sink.close();
    }

    /**
     * Ints share the long encoding, so a value written here can be read back with either readInt
     * or readLong.
     */
    public static void writeInt(BufferedSink sink, int value) throws IOException {
        writeLong(sink, value);
    }

    public static void writeLong(BufferedSink sink, long value) throws IOException {
        sink.writeDecimalLong(value);
        sink.writeByte('\n');
    }

    /**
     * For example "5000000000\n" exceeds Integer.MAX_VALUE (2147483647) and is rejected instead of
     * being truncated by the cast.
     */
    public static int readInt(BufferedSource source) throws IOException {
        long longValue = readLong(source);
        if (longValue > Integer.MAX_VALUE) {
            throw new IOException("long is too large to cast to int: " + longValue);
        }
        return (int) longValue;
    }

    /**
     * readDecimalLong stops at the first non-digit and the rest of the line must then be empty, so
     * "42\n" yields 42 while "42x\n" fails; a parse failure is rethrown as IOException so callers
     * handle one exception type.
     */
    public static long readLong(BufferedSource source) throws IOException {
        try {
            long value = source.readDecimalLong();
            String newline = source.readUtf8LineStrict();
            if (!newline.isEmpty()) throw new IOException("expected new line was \"" + newline + "\"");
            return value;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The prefix is the UTF-8 byte count, not the character count: "é" is written as "2\n"
     * followed by two bytes. No terminator follows the text, so the next field starts right after
     * it.
     */
    public static void writeString(BufferedSink sink, String value) throws IOException {
        writeInt(sink, ByteString.encodeUtf8(value).size());
        sink.writeUtf8(value);
    }

    /**
     * Reads exactly the prefixed number of bytes; a stream that ends early makes readUtf8 throw.
     */
    public static String readString(BufferedSource source) throws IOException {
        int length = readInt(source);
        return source.readUtf8(length);
    }

    /**
     * A leading 0 or 1 flag separates null from a present string, so null and the empty string
     * round-trip differently.
     */
    public static void writeNullableString(BufferedSink sink, String value) throws IOException {
        writeInt(sink, value == null ? 0 : 1);
        if (value != null) {
            writeString(sink, value);
        }
    }

    public static String readNullableString(BufferedSource source) throws IOException {
        int exists = readInt(source);
        if (exists == 0) {
            return null;
        }
        return readString(source);
    }

    /**
     * Each argument is converted to JSON and length-prefixed, so JSON containing newlines is
     * stored without escaping.
     */
    public static void writeParamList(Gson gson, BufferedSink sink, List<Object> args) throws IOException {
        writeInt(sink, args.size());
        for (Object value : args) {
            String valueString = gson.toJson(value);
            writeString(sink, valueString);
        }
    }
    /**
     * Argument i is decoded with types[i], so the stored count must not exceed the method's
     * parameter count; a null argument was stored as JSON null and comes back as null.
     */
    public static List<Object> readParamList(Gson gson, BufferedSource source, Type[] types) throws IOException {
        int numArgs = readInt(source);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < numArgs; i++) {
            String param = readString(source);
            Object value = gson.fromJson(param, types[i]);
            list.add(value);
        }
        return list;
    }

    /**
     * Generic types are used so that, for example, a List<String> parameter is rebuilt as a list
     * of strings rather than with Gson's default types.
     */
    public static Type[] getParameterTypes(String methodString) throws ClassNotFoundException, NoSuchMethodException {
        Method method = getMethod(methodString);
        return method.getGenericParameterTypes();
    }

    public static Method getMethod(String methodString) throws ClassNotFoundException, NoSuchMethodException {
        return Methods.deserialize(methodString);
    }

    /**
     * Holds one response's metadata; one constructor parses the metadata stream, the other copies
     * from a live response, and writeTo writes the same line-based layout the parsing constructor
     * reads.
     */
    private static final class Entry {

        private final String url;
        /**
         * Request headers named by the response's Vary header, kept so the rebuilt request carries
         * them.
         */
        private final Headers varyHeaders;
        private final String requestMethod;
        private final RequestBody requestBody;
        private final Protocol protocol;
        private final int code;
        private final String message;
        private final Headers responseHeaders;
        private final Handshake handshake;

        /**
         * Layout read: URL line, method line, request-body flag, optional body section, vary
         * header count and lines, status line, response header count and lines, and for HTTPS URLs
         * a blank line, cipher suite and two certificate lists.
         */
        public Entry(Source in) throws IOException {
            try {
                BufferedSource source = Okio.buffer(in);
                url = source.readUtf8LineStrict();
                requestMethod = source.readUtf8LineStrict();
                boolean haveRequest = readInt(source) == 1;
                if (haveRequest) {
                    String contentTypeString = source.readUtf8LineStrict();
                    MediaType contentType = MediaType.parse(contentTypeString);
                    // The body bytes have no terminator, so the length must be exact for the next
                    // readInt to land on the vary header count.
                    int contentLength = readInt(source);
                    byte[] body = source.readByteArray(contentLength);
                    requestBody = RequestBody.create(contentType, body);
                } else {
                    requestBody = null;
                }

                Headers.Builder varyHeadersBuilder = new Headers.Builder();
                int varyRequestHeaderLineCount = readInt(source);
                for (int i = 0; i < varyRequestHeaderLineCount; i++) {
                    // Each stored line has the form "name: value", as writeTo produced it.
                    OkHttpAccess.addLenient(varyHeadersBuilder, source.readUtf8LineStrict());
                }
                varyHeaders = varyHeadersBuilder.build();

                StatusLine statusLine = StatusLine.parse(source.readUtf8LineStrict());
                protocol = statusLine.protocol;
                code = statusLine.code;
                message = statusLine.message;
                Headers.Builder responseHeadersBuilder = new Headers.Builder();
                int responseHeaderLineCount = readInt(source);
                for (int i = 0; i < responseHeaderLineCount; i++) {
                    OkHttpAccess.addLenient(responseHeadersBuilder, source.readUtf8LineStrict());
                }
                responseHeaders = responseHeadersBuilder.build();

                // Whether the handshake section exists depends only on the URL scheme, the same
                // test writeTo uses, so both sides agree without an explicit flag.
                if (isHttps()) {
                    String blank = source.readUtf8LineStrict();
                    if (blank.length() > 0) {
                        throw new IOException("expected \"\" but was \"" + blank + "\"");
                    }
                    String cipherSuiteString = source.readUtf8LineStrict();
                    List<Certificate> peerCertificates = readCertificateList(source);
                    List<Certificate> localCertificates = readCertificateList(source);
                    handshake = Handshake.get(cipherSuiteString, peerCertificates, localCertificates);
                } else {
                    handshake = null;
                }
            } finally {
                // The input is closed whether parsing succeeds or fails.
                in.close();
            }
        }

        public Entry(com.squareup.okhttp.Response response) {
            this.url = response.request().urlString();
            this.varyHeaders = OkHeaders.varyHeaders(response);
            this.requestMethod = response.request().method();
            this.requestBody = response.request().body();
            this.protocol = response.protocol();
            this.code = response.code();
            this.message = response.message();
            this.responseHeaders = response.headers();
            this.handshake = response.handshake();
        }

        public void writeTo(DiskLruCache.Editor editor) throws IOException {
            BufferedSink sink = Okio.buffer(editor.newSink(RESPONSE_METADATA));

            sink.writeUtf8(url);
            sink.writeByte('\n');
            sink.writeUtf8(requestMethod);
            sink.writeByte('\n');
            // writeDecimalLong plus a newline produces the same text as writeInt, so the parsing
            // constructor can read this flag with readInt.
            sink.writeDecimalLong(requestBody == null ? 0L : 1L);
            sink.writeByte('\n');
            if (requestBody != null) {
                sink.writeUtf8(requestBody.contentType().toString());
                sink.writeByte('\n');
                sink.writeDecimalLong(requestBody.contentLength());
                sink.writeByte('\n');
                // Written raw with no trailing newline; the length written just before lets the
                // reader find where it ends.
                requestBody.writeTo(sink);
            }

            sink.writeDecimalLong(varyHeaders.size());
            sink.writeByte('\n');
            for (int i = 0, size = varyHeaders.size(); i < size; i++) {
                sink.writeUtf8(varyHeaders.name(i));
                sink.writeUtf8(": ");
                sink.writeUtf8(varyHeaders.value(i));
                sink.writeByte('\n');
            }

            // Status line text such as "HTTP/1.1 200 OK", parsed back by StatusLine.parse.
            sink.writeUtf8(new StatusLine(protocol, code, message).toString());
            sink.writeByte('\n');
            sink.writeDecimalLong(responseHeaders.size());
            sink.writeByte('\n');
            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                sink.writeUtf8(responseHeaders.name(i));
                sink.writeUtf8(": ");
                sink.writeUtf8(responseHeaders.value(i));
                sink.writeByte('\n');
            }

            if (isHttps()) {
                // This blank line is what the parsing constructor checks for before the cipher
                // suite.
                sink.writeByte('\n');
                sink.writeUtf8(handshake.cipherSuite());
                sink.writeByte('\n');
                writeCertList(sink, handshake.peerCertificates());
                writeCertList(sink, handshake.localCertificates());
            }
            sink.close();
        }

        private boolean isHttps() {
            return url.startsWith("https://");
        }

        /**
         * A count of -1 yields an empty list; writeCertList writes the real size, so an empty list
         * is stored as 0 and comes back empty through the loop.
         */
        private List<Certificate> readCertificateList(BufferedSource source) throws IOException {
            List<Certificate> result;
            int length = readInt(source);
            if (length == -1) {
                result = Collections.emptyList();
            } else {
                try {
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    result = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        String line = source.readUtf8LineStrict();
                        byte[] bytes;

                        // Each line holds one certificate's encoded form in base64, which the
                        // X.509 factory parses back.
                        bytes = ByteString.decodeBase64(line).toByteArray();
                        Buffer bytesIn = new Buffer();
                        bytesIn.write(bytes);
                        result.add(certificateFactory.generateCertificate(bytesIn.inputStream()));
                    }
                } catch (CertificateException e) {
                    // Certificate errors are rethrown as IOException so callers only deal with I/O
                    // failures.
                    throw new IOException(e.getMessage());
                }
            }
            return result;
        }

        private void writeCertList(BufferedSink sink, List<Certificate> certificates)
                throws IOException {
            try {
                sink.writeDecimalLong(certificates.size());
                sink.writeByte('\n');
                for (int i = 0, size = certificates.size(); i < size; i++) {
                    byte[] bytes = certificates.get(i).getEncoded();
                    String line = ByteString.of(bytes).base64();
                    sink.writeUtf8(line);
                    sink.writeByte('\n');
                }
            } catch (CertificateEncodingException e) {
                throw new IOException(e.getMessage());
            }
        }

        /**
         * The rebuilt request carries only the vary headers, not the full original request
         * headers.
         */
        public Response response(DiskLruCache.Snapshot snapshot) throws IOException {
            String contentType = responseHeaders.get("Content-Type");
            Request request = new Request.Builder()
                    .url(url)
                    .method(requestMethod, requestBody)
                    .headers(varyHeaders)
                    .build();

            BufferedSource source;
            source = Okio.buffer(snapshot.getSource(RESPONSE_BODY));
            // The whole stored body is read into a byte array, so the returned body no longer
            // depends on the snapshot stream.
            byte[] bodyContent = source.readByteArray();

            // Without a Content-Type header the body gets a null media type.
            MediaType type = null;
            if (contentType != null) {
                type = MediaType.parse(contentType);
            }

            return new Response.Builder()
                    .request(request)
                    .protocol(protocol)
                    .code(code)
                    .message(message)
                    .headers(responseHeaders)
                    .body(new OkHttpUtil.ReusableResponseBody(type, bodyContent))
                    .handshake(handshake)
                    .build();
        }
    }
}
