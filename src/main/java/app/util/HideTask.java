package app.util;

/**
 * Hides the overlay: cancels its toast and drops any queued updateTask run.
 */
final class HideTask
  implements Runnable
{
  private CompactOverlay owner;

  HideTask(CompactOverlay overlay)
  {
    this.owner = overlay;
  }

  public final void run()
  {
    this.owner.hidden = true;
    this.owner.toast.cancel();
    this.owner.removeCallbacks(this.owner.updateTask);
  }
}
