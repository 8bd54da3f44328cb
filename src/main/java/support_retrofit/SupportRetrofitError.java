/*
 * Builds Retrofit 1 RetrofitError instances from Retrofit 2 outcomes. The Factory holds one
 * Converter and passes it into every error it makes. It offers two conversions: a response that is
 * not a success becomes an HTTP error carrying URL, status, headers and the buffered error body,
 * and an IOException becomes a network error with no URL or response. The constructor is
 * package-private and only forwards to RetrofitError, so instances come from the Factory.
 */
package support_retrofit;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import support_retrofit.client.Header;
import support_retrofit.client.Response;
import support_retrofit.converter.Converter;
import support_retrofit.mime.TypedByteArray;

/**
 * A Retrofit 1 error made from the outcome of a Retrofit 2 call, so code written for RetrofitError
 * (isNetworkError, getResponse, getBodyAs) handles both.
 */
public class SupportRetrofitError extends RetrofitError {
    SupportRetrofitError(String message, String url, Response response, Converter converter, Type successType, Kind kind, Throwable exception) {
        super(message, url, response, converter, successType, kind, exception);
    }

    public static class Factory {
        private final Converter converter;

        /**
         * @param converter reads error bodies for getBodyAs
         */
        public Factory(Converter converter) {
            this.converter = converter;
        }

        /**
         * An HTTP error from a response that is not a success; its error body, if any, is kept.
         */
        public RetrofitError toRetrofitError(retrofit.Response<?> response) {
            com.squareup.okhttp.Response raw = response.raw();
            String url = raw.request().urlString();
            List<Header> headers = new ArrayList<Header>();
            Headers rawHeaders = raw.headers();
            // Headers are copied pair by pair in order, so a repeated name stays as separate
            // entries.
            for (int i = 0; i < rawHeaders.size(); i++) {
                headers.add(new Header(rawHeaders.name(i), rawHeaders.value(i)));
            }
            TypedByteArray body = null;
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                try {
                    MediaType type = errorBody.contentType();
                    // A missing content type falls back to application/unknown; bytes() reads the
                    // whole error body into memory.
                    body = new TypedByteArray(type != null ? type.toString() : "application/unknown", errorBody.bytes());
                } catch (IOException e) {
                    // An unreadable body leaves the error without one.
                }
            }
            Response retrofitResponse = new Response(url, response.code(), response.message(), headers, body);
            // Example: a 404 with message Not Found gives the error message "404 Not Found";
            // successType is left null.
            return new SupportRetrofitError(response.code() + " " + response.message(), url, retrofitResponse, converter, null, Kind.HTTP, null);
        }

        /**
         * A network error for a call that failed before any response arrived.
         */
        public RetrofitError toRetrofitError(IOException exception) {
            // URL and response are null because no reply exists. The IOException is kept as the
            // cause, and its message, which may be null, becomes the error's message.
            return new SupportRetrofitError(exception.getMessage(), null, null, converter, null, Kind.NETWORK, exception);
        }
    }
}
