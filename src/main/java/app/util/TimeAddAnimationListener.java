package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

final class TimeAddAnimationListener
  implements Animation.AnimationListener
{
  private BatteryFragment fragment;

  TimeAddAnimationListener(BatteryFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Failures are only reported as events; the label then stays as it was.
   */
  public final void onAnimationStart(Animation animation)
  {
    TextView minutesText;
    try
    {
      minutesText = (TextView)this.fragment.getView().findViewById(2131493071);
    }
    catch (Exception e)
    {
      AnalyticsAgent.onEvent(this.fragment.activity, "nullpointerexception in onAnimation start");
      return;
    }
    try
    {
      // Shows the added minutes, e.g. 5 as "+5".
      minutesText.setText("+" + this.fragment.addedMinutes);
      minutesText.setVisibility(View.VISIBLE);
      return;
    }
    catch (Exception e)
    {
      AnalyticsAgent.onEvent(this.fragment.activity, "nullpointerexception in addTimeMinusTextView set");
    }
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationEnd(Animation animation)
  {
    // Converts minutes to seconds, e.g. 5 adds 300; the refresh also resets lastUpdateTime when
    // the total is non-negative.
    BatteryFragment.remainingSeconds += 60L * this.fragment.addedMinutes;
    // The fragment's view may be gone by the time the animation ends.
    View view = this.fragment.getView();
    if (view != null)
      view.findViewById(2131493071).setVisibility(View.INVISIBLE);
    this.fragment.updateDisplay(BatteryFragment.remainingSeconds);
  }
}
