/*
 * Exposes Retrofit's package-private Utils helpers, plus a copy of OkHttpCall's response parsing,
 * to code outside the retrofit package. getRawType and getSingleParameterUpperBound forward
 * unchanged. parseResponse turns a raw OkHttp response into a Retrofit Response with the given
 * converter.
 */
package retrofit;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Sits in the retrofit package to reach its package-private helpers, so code that runs requests
 * itself gives the same answers as a Retrofit call.
 */
public final class RetrofitAccess {
    private RetrofitAccess() {
    }

    public static Class<?> getRawType(Type type) {
        return Utils.getRawType(type);
    }

    public static Type getSingleParameterUpperBound(ParameterizedType type) {
        return Utils.getSingleParameterUpperBound(type);
    }

    /**
     * The rules of OkHttpCall.parseResponse (private there): a non-2xx reply gives an error
     * response with its body buffered, 204 and 205 a success without body, anything else a
     * success whose body the converter reads. The returned raw response carries no body.
     */
    public static <T> Response<T> parseResponse(Converter<T> converter, com.squareup.okhttp.Response rawResponse) throws IOException {
        ResponseBody rawBody = rawResponse.body();
        // The body is swapped for a NoContentResponseBody that keeps only content type and length,
        // so the Response handed back never exposes the stream, which rawBody still holds here.
        rawResponse = rawResponse.newBuilder()
                .body(new NoContentResponseBody(rawBody.contentType(), rawBody.contentLength()))
                .build();

        int code = rawResponse.code();
        // Example: 404 or 199 take this branch and 200 through 299 go on. The finally closes
        // rawBody even if buffering throws.
        if (code < 200 || code >= 300) {
            try {
                return Response.error(Utils.readBodyToBytesIfNecessary(rawBody), rawResponse);
            } finally {
                Utils.closeQuietly(rawBody);
            }
        }
        // For 204 or 205 the body is never read and the converter is not called.
        if (code == 204 || code == 205) {
            return Response.success(null, rawResponse);
        }

        ExceptionCatchingRequestBody catchingBody = new ExceptionCatchingRequestBody(rawBody);
        try {
            return Response.success(converter.fromBody(catchingBody), rawResponse);
        } catch (RuntimeException e) {
            // An I/O failure inside the converter is thrown as itself, not as the runtime wrapper.
            catchingBody.throwIfCaught();
            // When no I/O failure was recorded, throwIfCaught returns and the converter's own
            // runtime exception propagates.
            throw e;
        }
    }
}
