/*
 * Buffers a response body fully in memory so it can be read more than once. The original body is
 * drained into a byte array, and the response is rebuilt around a body that serves that array.
 * Everything except the body is carried over from the original response through newBuilder.
 */
package com.sydato.core;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;

public class OkHttpUtil {

	public static Response reusableResponse(Response response) throws IOException {
		ResponseBody body = reusableResponseBody(response.body());
		return response.newBuilder().body(body).build();
	}

	public static ResponseBody reusableResponseBody(ResponseBody body) throws IOException {
		// Reads the whole original body in one go, after which that body cannot be read again.
		byte[] content = body.bytes();
		return new ReusableResponseBody(body.contentType(), content);
	}

	public static class ReusableResponseBody extends ResponseBody {

		private final MediaType mediaType;
		private final byte[] bytes;

		@Override public MediaType contentType() {
			return mediaType;
		}

		@Override public long contentLength() throws IOException {
			return bytes.length;
		}

		@Override public BufferedSource source() throws IOException {
			// Each call wraps the bytes in a fresh Buffer, so every reader starts at the
			// beginning.
			return new Buffer().write(bytes);
		}

		public ReusableResponseBody(MediaType mediaType, byte[] bytes) {
			this.mediaType = mediaType;
			this.bytes = bytes;
		}
	}


}
