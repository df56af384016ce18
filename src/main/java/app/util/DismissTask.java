package app.util;

final class DismissTask
  implements Runnable
{
  private TimerToastView owner;

  DismissTask(TimerToastView overlay)
  {
    this.owner = overlay;
  }

  /**
   * Sets the shared flag, so refresher runs stop re-posting, and drops any queued refresh.
   */
  public final void run()
  {
    TimerToastView.dismissed = true;
    this.owner.removeCallbacks(this.owner.refresher);
  }
}
