package app.util;

/**
 * Hides the overlay: cancels its toast and drops any queued updateTask run.
 */
final class HideTask
  implements Runnable
{
  private CompactOverlay owner;

  HideTask(CompactOverlay paramCompactOverlay)
  {
    this.owner = paramCompactOverlay;
  }

  public final void run()
  {
    String str = CompactOverlay.tag;
    this.owner.hidden = true;
    this.owner.toast.cancel();
    this.owner.removeCallbacks(this.owner.updateTask);
  }
}
