package app.util;

final class DismissTask
  implements Runnable
{
  private TimerToastView owner;

  DismissTask(TimerToastView paramTimerToastView)
  {
    this.owner = paramTimerToastView;
  }

  /**
   * Sets the shared flag, so refresher runs stop re-posting, and drops any queued refresh.
   */
  public final void run()
  {
    String str = TimerToastView.logTag;
    TimerToastView.dismissed = true;
    this.owner.removeCallbacks(this.owner.refresher);
  }
}
