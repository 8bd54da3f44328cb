/*
 * Fetches a guide's attendees changed since a given timestamp and streams the raw response body
 * into a new temporary file, returning that file unparsed.
 */
package com.sydato.android.network;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import support_retrofit.RetrofitError;
import support_retrofit.client.Response;

public class GetAttendeesRequest extends ApiRequest<File> {

  private final int guideId;
  private final String gbst;
  private final long since;
  private final Context context;

  public GetAttendeesRequest(int guideId, String gbst, long since, Context context) {
    this.guideId = guideId;
    this.gbst = gbst;
    this.since = since;
    this.context = context;
  }

  @Override
  protected File executeRequest(AccountApi api) {
    Response response = api.getAttendees(guideId, gbst, since);
    return saveToDiskCache(response);
  }

  /**
   * Prefers the external cache directory and falls back to the internal one. With a null context
   * the directory stays null, and File.createTempFile then uses the system temp directory.
   */
  private File saveToDiskCache(Response response) {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = response.getBody().in();
      File cache = null;
      if (context != null) {
        cache = context.getExternalCacheDir();
        if (cache == null) {
          cache = context.getCacheDir();
        }
      }
      // The name gets a unique random part, so repeated requests never overwrite each other's
      // files.
      File tmp = File.createTempFile("ATTENDEES", "", cache);
      out = new FileOutputStream(tmp);
      IOUtils.copyLarge(in, out);
      // Closing explicitly before returning lets a failed flush surface as an IOException; the
      // second close in finally then has no effect.
      out.close();
      return tmp;
    } catch (IOException e) {
      // Any I/O failure is rethrown as a RetrofitError, so ApiRequest callers see one error type.
      throw RetrofitError.unexpectedError("", e);
    } finally {
      IOUtils.closeQuietly(in);
      IOUtils.closeQuietly(out);
    }
  }
}
