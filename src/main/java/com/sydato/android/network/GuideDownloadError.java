/*
 * Unchecked wrapper for guide lookup failures; it reports whether the cause is a
 * PrivateGuideException.
 */
package com.sydato.android.network;

public class GuideDownloadError extends RuntimeException {

  public GuideDownloadError(Throwable exception) {
    super(exception);
  }

  public boolean isPrivateGuideError() {
    return getCause() instanceof PublicGuideDownloadBuilder.PrivateGuideException;
  }

}
