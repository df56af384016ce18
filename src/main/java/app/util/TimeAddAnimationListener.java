package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

final class TimeAddAnimationListener
  implements Animation.AnimationListener
{
  private BatteryFragment fragment;

  TimeAddAnimationListener(BatteryFragment paramBatteryFragment)
  {
    this.fragment = paramBatteryFragment;
  }

  /**
   * Failures are only reported as events; the label then stays as it was.
   */
  public final void onAnimationStart(Animation paramAnimation)
  {
    TextView localTextView;
    try
    {
      localTextView = (TextView)this.fragment.getView().findViewById(2131493071);
    }
    catch (Exception localException1)
    {
      AnalyticsAgent.onEvent(this.fragment.activity, "nullpointerexception in onAnimation start");
      return;
    }
    try
    {
      // Shows the added minutes, e.g. 5 as "+5".
      localTextView.setText("+" + this.fragment.addedMinutes);
      localTextView.setVisibility(0);
      return;
    }
    catch (Exception localException2)
    {
      AnalyticsAgent.onEvent(this.fragment.activity, "nullpointerexception in addTimeMinusTextView set");
    }
  }

  public final void onAnimationRepeat(Animation paramAnimation)
  {
  }

  public final void onAnimationEnd(Animation paramAnimation)
  {
    // Converts minutes to seconds, e.g. 5 adds 300; the refresh also resets lastUpdateTime when
    // the total is non-negative.
    BatteryFragment.remainingSeconds += 60L * this.fragment.addedMinutes;
    // The fragment's view may be gone by the time the animation ends.
    View view = this.fragment.getView();
    if (view != null)
      view.findViewById(2131493071).setVisibility(4);
    this.fragment.updateDisplay(BatteryFragment.remainingSeconds);
  }
}
