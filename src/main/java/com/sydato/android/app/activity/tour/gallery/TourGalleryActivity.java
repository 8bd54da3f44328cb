/*
 * A full-screen gallery of tour-stop images. start packs the guide and the tour stop into the
 * launching intent, and onCreate inflates the gallery layout. The action bar's up button is shown
 * as a close icon and finishes the activity.
 */
package com.sydato.android.app.activity.tour.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;

public class TourGalleryActivity extends ObservableActivity {

  /**
   * The guide id is narrowed to int for GuideParams. The stop id goes under the "id" key, which
   * TourGalleryView reads back with a default of 0.
   */
  public static void start(Activity activity, long guideId, long tourStopId) {
    Intent intent = new Intent(activity, TourGalleryActivity.class);

    new GuideParams((int) guideId).setAsExtras(intent);

    intent.putExtra("id", tourStopId);

    activity.startActivity(intent);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home (up) item closes the gallery rather than navigating to a parent; any other item
    // goes to the superclass.
    return item.getItemId() == android.R.id.home ? onHomeButton() : super.onOptionsItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle instance) {
    super.onCreate(instance);
    setContentView(R.layout.view_tour_gallery);
    setHomeAsUpIndicator();
  }

  private void setHomeAsUpIndicator() {
    ActionBar actionbar = getSupportActionBar();
    if ( actionbar != null ) {
      actionbar.setHomeButtonEnabled( true );
      actionbar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
      actionbar.setDisplayHomeAsUpEnabled( true );
      actionbar.setDisplayShowTitleEnabled( false );
      actionbar.setIcon(R.drawable.trans);
    }
  }

  private boolean onHomeButton() {
    finish();
    return true;
  }

}
