/*
 * Base for builders that look up a guide's info from the API and prepare its bundle download.
 * Subclasses supply the path, query parameters and parser. getGuideInfo sends a GET to the API
 * host under "/service/v2" and turns I/O errors and non-success statuses into BuildDownloadError.
 * build turns a GuideInfo into a GuideSave that pairs an opened stream for the static-host zip
 * with a stream into a new temp zip in the guide's bundle directory, plus the size. No bytes are
 * copied here.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.network.GuideSaver.GuideInfo;
import com.sydato.android.network.GuideSaver.GuideSave;
import com.sydato.android.network.GuideSaver.GuideSaveError;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.StreamCopier.CopyInfo;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.io.FileUtils;

public abstract class GuideDownloadBuilder implements GuideSaveBuilder {

  private final Context context;
  /**
   * Each builder instance has its own OkHttpClient.
   */
  private final OkHttpClient client = new OkHttpClient();

  protected abstract String getApiPath();
  protected abstract Map<String, String> makeParameters();
  protected abstract GuideInfo parseGuideInfo(String response);

  /**
   * IOException is rethrown as BuildDownloadError with the same message, so callers catch a single
   * type.
   */
  public GuideInfo getGuideInfo() {
    try {
      String serverResponse = getStringResponse();
      return parseGuideInfo(serverResponse);
    } catch (IOException e) {
      throw new BuildDownloadError(e.getMessage());
    }
  }

  public GuideSave build(GuideInfo guideInfo) {
    return getSave(guideInfo);
  }

  @Override
  public GuideSave build() {
    // The no-argument form always makes the info request before preparing the streams.
    return build(getGuideInfo());
  }

  public static class BuildDownloadError extends GuideSaveError {

    public BuildDownloadError(String detailMessage) {
      super(detailMessage);
    }

  }

  protected GuideDownloadBuilder(Context context) {
    this.context = context;
  }

  private GuideSave getSave(GuideInfo guideInfo) {
    InputStreamBuilder builderIn = new InputStreamBuilder(guideInfo.productIdentifier);
    OutputStreamBuilder builderOut = new OutputStreamBuilder(guideInfo.productIdentifier);
    // The input is opened before the output file is made, so a failed connection throws before any
    // temp zip is created.
    InputStream in = builderIn.build();
    OutputStream out = builderOut.build();
    // Read only after build(), because build() is what sets size.
    int size = builderIn.size;
    File zipFile = builderOut.outputFile;
    CopyInfo copyInfo = new CopyInfo(in, out, size);
    return new GuideSave(copyInfo, guideInfo, zipFile);
  }

  private String getStringResponse() throws IOException {
    // For example, an API path "/guides" with parameter id=5 gives "<api
    // host>/service/v2/guides?id=5", with parameters added in the map's iteration order.
    HttpUrl.Builder builder = HttpUrl.parse(Settings.getAPIHost(context) + "/service/v2" + getApiPath()).newBuilder();
    for (Entry<String, String> entry : makeParameters().entrySet()) {
      builder.addQueryParameter(entry.getKey(), entry.getValue());
    }
    HttpUrl url = builder.build();
    Request.Builder requestBuilder = new Request.Builder().get().url(url);
    ApiUtils.setHeaders(requestBuilder, context);
    final Request request = requestBuilder.build();
    Response response = client.newCall(request).execute();
    if (!response.isSuccessful()) {
      // The error message is the body text, then the HTTP status message, then an empty string if
      // both are null.
      String msg = response.body() == null ? null : response.body().string();
      if (msg == null) {
        msg = response.message();
      }
      throw new BuildDownloadError(msg == null ? "" : msg);
    } else {
      return response.body().string();
    }
  }

  private class OutputStreamBuilder {

    private final String productIdentifier;
    private File outputFile;

    private OutputStreamBuilder(String productIdentifier) {
      this.productIdentifier = productIdentifier;
    }

    private OutputStream build() {
      outputFile = makeOutputFileWithCleanup();
      return makeOutputStream(outputFile);
    }

    /**
     * On failure it deletes the whole bundle root directory, including anything already in it,
     * then rethrows.
     */
    private File makeOutputFileWithCleanup() {
      File outputDirectory = null;
      try {
        outputDirectory = makeOutputDirectory();
        File outputFile = makeOutputFile(outputDirectory);
        // Checks that the temp file really exists before a stream is opened on it.
        if (!outputFile.exists()) {
          throw new BuildDownloadError("Failed to create bundle zip.");
        }
        return outputFile;
      } catch (BuildDownloadError e) {
        if (outputDirectory != null && outputDirectory.exists()) {
          FileUtils.deleteQuietly(outputDirectory);
        }
        throw e;
      }
    }

    private OutputStream makeOutputStream(File outputFile) {
      try {
        return new FileOutputStream(outputFile);
      } catch (FileNotFoundException e) {
        // Wrapped unchecked, so it escapes as a RuntimeException rather than a BuildDownloadError.
        throw new RuntimeException(e);
      }
    }

    private File makeOutputFile(File outputDirectory) {
      try {
        // The random part of the name keeps repeated downloads into one directory from clashing.
        return File.createTempFile("bundle", ".zip", outputDirectory);
      } catch (IOException e) {
        throw new BuildDownloadError("Failed to create bundle zip.");
      }
    }

    private File makeOutputDirectory() {
      File outputDirectory = GuideBundle.getGuideBundleRootDirectory(productIdentifier, context);
      // The mkdirs result is ignored; a directory that could not be made shows up when
      // createTempFile throws.
      outputDirectory.mkdirs();
      return outputDirectory;
    }
  }

  private class InputStreamBuilder {

    private final Connection connection;
    private int size;

    private InputStreamBuilder(String productIdentifier) {
      connection = makeConnection(productIdentifier);
    }

    private InputStream build() {
      try {
        InputStream result = connection.open();
        // The size is taken after open(), since the connection learns it then.
        size = connection.getSize();
        return result;
      } catch (IOException e) {
        throw new BuildDownloadError(context.getString(R.string.GUIDE_SELECTOR_ERROR) + ": " + e.getMessage());
      }
    }

    private Connection makeConnection(String productIdentifier) {
      // The zip is fetched from the static host as "<static
      // host>/service/<productIdentifier>.zip".
      final String url = String.format("%s/service/%s.zip", Settings.getStaticHost(context), productIdentifier);
      return new Connection(url, context);
    }

  }

}
