/*
 * Starts AppListActivity when the screen's right button is tapped, using a slide-in transition.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {

  private AppListActivity2 activity;

  SettingsClickListener(AppListActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = new Intent(activity.context, AppListActivity.class);
    // startActivity must come first; overridePendingTransition, called right after it, sets the
    // animation for that transition.
    activity.startActivity(intent);
    ((Activity) activity.context).overridePendingTransition(R.anim.slide_in_left,
        R.anim.slide_stable);
  }
}
