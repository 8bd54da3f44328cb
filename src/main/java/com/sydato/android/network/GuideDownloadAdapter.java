/*
 * Drives a guide's info lookup and its download from a GuideDownloadBuilder. Both steps are queued
 * as Task subclasses, whose execute result is reported in onPostExecute. The looked-up
 * GuideDetails is cached in the guideInfo field, so requestDownload after retrieveInfo skips a
 * second lookup. Builder failures are kept in errorMsg and errorException for the later callbacks
 * to read. Listeners default to no-ops until the setters replace them. The second constructor
 * starts with known details and makes a PublicGuideDownloadBuilder from their id.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.Date;

public class GuideDownloadAdapter {

  private final GuideDownloadBuilder builder;
  private GuideDetails guideInfo;
  private String errorMsg;
  private Exception errorException;
  private DownloadGuide downloadGuide;

  private InfoListener infoListener;
  private DownloadGuide.Listener downloadListener;
  private final Context context;

  /**
   * The no-op default listeners let every callback be invoked without null checks.
   */
  public GuideDownloadAdapter(Context context, GuideDownloadBuilder builder) {
    this.infoListener = new InfoListener() {
      @Override
      public void onRetrieveInfo(GuideDetails guideInfo) {
        // noop
      }

      @Override
      public void onRetrieveInfoError(GuideDownloadError exception) {
        // noop
      }
    };
    this.downloadListener = new DownloadGuide.Listener() {
      @Override
      public void onDownloadStarted(String productIdentifier, long guideId, long ownerId) {
        // noop
      }

      @Override
      public void onDownloadFinished(String productIdentifier, long guideId) {
        // noop
      }

      @Override
      public void onDownloadError(String productIdentifier, long guideId, String message) {
        // noop
      }

      @Override
      public void onDownloadCancelled(String productIdentifier, long guideId, long ownerId) {
        // noop
      }
    };
    this.context = context.getApplicationContext();
    this.builder = builder;
  }

  /**
   * guideInfo.getId() must be non-null, because it is unboxed with intValue() for the builder.
   */
  public GuideDownloadAdapter(Context context, GuideDetails guideInfo) {
    this.infoListener = new InfoListener() {
      @Override
      public void onRetrieveInfo(GuideDetails guideInfo) {
        // noop
      }

      @Override
      public void onRetrieveInfoError(GuideDownloadError exception) {
        // noop
      }
    };
    this.downloadListener = new DownloadGuide.Listener() {
      @Override
      public void onDownloadStarted(String productIdentifier, long guideId, long ownerId) {
        // noop
      }

      @Override
      public void onDownloadFinished(String productIdentifier, long guideId) {
        // noop
      }

      @Override
      public void onDownloadError(String productIdentifier, long guideId, String message) {
        // noop
      }

      @Override
      public void onDownloadCancelled(String productIdentifier, long guideId, long ownerId) {
        // noop
      }
    };
    this.context = context.getApplicationContext();
    this.guideInfo = guideInfo;
    this.builder = new PublicGuideDownloadBuilder(guideInfo.getId().intValue(), context);
  }

  public void retrieveInfo() {
    new RetrieveInfo().queue();
  }

  public void requestDownload() {
    new ProcessDownload().queue();
  }

  /**
   * Has an effect only after ProcessDownload has started a new DownloadGuide; an already-installed
   * guide never sets this field.
   */
  public void cancelDownload() {
    if (downloadGuide != null) {
      downloadGuide.cancel();
    }
  }

  public void setInfoListener(InfoListener infoListener) {
    this.infoListener = infoListener;
  }

  public void setDownloadListener(DownloadGuide.Listener downloadListener) {
    this.downloadListener = downloadListener;
  }

  /**
   * Returns null, and records a message and exception, when the builder throws any of the three
   * caught errors. Only BuildDownloadError gets the DOWNLOAD_FAILED_TITLE prefix. With a null
   * builder it returns null and leaves both error fields untouched.
   */
  private GuideDetails assembleGuideInfo() {
    GuideInfoHolder result = null;

    if (builder != null) {
      try {
        GuideSaver.GuideInfo guideInfo = builder.getGuideInfo();
        result = new GuideInfoHolder(guideInfo);
      } catch (PrivateGuideDownloadBuilder.InvalidRedeemCodeException exception) {
        errorMsg = exception.getMessage();
        errorException = exception;
      } catch (PublicGuideDownloadBuilder.PrivateGuideException exception) {
        errorMsg = exception.getMessage();
        errorException = exception;
      } catch (GuideDownloadBuilder.BuildDownloadError exception) {
        errorException = exception;
        errorMsg = context.getString(R.string.DOWNLOAD_FAILED_TITLE) + " " + exception.getMessage();
      }
    }

    return result;
  }

  private class RetrieveInfo extends Task<GuideDetails> {

    @Override
    protected GuideDetails execute() throws Cancelled {
      // Writing the shared field lets a later ProcessDownload reuse this result instead of
      // querying again.
      guideInfo = assembleGuideInfo();
      return guideInfo;
    }

    @Override
    protected void onPostExecute() {
      super.onPostExecute();

      GuideDetails guideInfo = getResult();
      // errorException can be null here if the builder was null, so the wrapped cause may be
      // absent.
      if (guideInfo == null) {
        infoListener.onRetrieveInfoError(new GuideDownloadError(errorException));
      } else {
        infoListener.onRetrieveInfo(guideInfo);
      }
    }

  }

  private class ProcessDownload extends Task<GuideDetails> {

    @Override
    protected GuideDetails execute() throws Cancelled {
      GuideDetails downloading = null;

      if (guideInfo == null) {
        guideInfo = assembleGuideInfo();
      }

      if (guideInfo != null) {
        long guideId = guideInfo.getId();
        boolean bundleExists = alreadyExists(guideId);
        boolean proceedWithDownload = false;

        // Example: a product id ending in "preview" whose id 42 is in GuideSet is wiped by
        // overwrite(42), and proceedWithDownload then queues a fresh download.
        if (bundleExists && isPreview(guideInfo.getProductIdentifier())) {
          overwrite(guideId);
          proceedWithDownload = true;
        } else if (bundleExists) {
          // No DownloadGuide is created here; listeners just see a start event for the existing
          // copy.
          downloadListener.onDownloadStarted(guideInfo.getProductIdentifier(),
                  guideInfo.getId(), guideInfo.getOwnerId());
          downloading = guideInfo;
        } else {
          proceedWithDownload = true;
        }

        if (proceedWithDownload) {
          downloadGuide(guideInfo);
          downloading = guideInfo;
        }
      }

      return downloading;
    }

    @Override
    protected void onPostExecute() {
      super.onPostExecute();

      GuideDetails result = getResult();
      if (result == null) {
        // There is no guide to name, so the product id is empty and the id is 0. errorMsg can be
        // null when the builder was null.
        downloadListener.onDownloadError("", 0, errorMsg);
      }
    }

    private boolean alreadyExists(long guideId) {
      GuideSet set = GuideSet.get();
      // GuideSet is keyed by int, so the long id is narrowed.
      return set.contains((int)guideId);
    }

    private boolean isPreview(String productId) {
      return productId.endsWith("preview");
    }

    private void overwrite(long guideId) {
      // Installed copy of the guide
      Guide guide = GuideSet.get().getDownloadedWithId((int)guideId);

      // Stop guide download
      DownloadGuide.cancel(guide.getProductIdentifier());

      // Wipe guide data
      GuideBundle.deleteGuide(guide.getProductIdentifier(), context);
    }

    /**
     * The instance is kept in the outer field so cancelDownload can reach it. The listener and
     * details are set before queue() so no early event is missed.
     */
    private void downloadGuide(GuideDetails guideInfo) {
      downloadGuide = new DownloadGuide(guideInfo.getProductIdentifier(),
          guideInfo.getId().intValue(), guideInfo.getName(), context);
      downloadGuide.setListener(downloadListener);
      downloadGuide.setGuideDetails(guideInfo);
      downloadGuide.queue();
    }

  }

  public static interface InfoListener {
    void onRetrieveInfo(GuideDetails guideInfo);
    void onRetrieveInfoError(GuideDownloadError exception);
  }

  /**
   * Adapts GuideSaver.GuideInfo fields to GuideDetails; getId widens guideId to long before
   * boxing.
   */
  @SuppressWarnings("unused")
  private class GuideInfoHolder implements GuideDetails {

    private GuideSaver.GuideInfo info;

    public GuideInfoHolder(GuideSaver.GuideInfo info) {
      this.info = info;
    }

    @Override
    public Long getId() {
      return (long)info.guideId;
    }

    @Override
    public String getProductIdentifier() {
      return info.productIdentifier;
    }

    @Override
    public String getName() {
      return info.name;
    }

    @Override
    public Venue getVenue() {
      return info.venue;
    }

    @Override
    public Date getStartDate() {
      return info.startDate;
    }

    @Override
    public Date getEndDate() {
      return info.endDate;
    }

    @Override
    public String getImage() {
      return info.icon;
    }

    @Override
    public Long getOwnerId() {
      return info.mOwnerId;
    }

  }

}
