package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Full-screen toast overlay that re-shows itself every 1.8 s and starts its own dismissal 21 s
 * after construction.
 */
public class TimerToastView extends LinearLayout
{
  static final String logTag = TimerToastView.class.getSimpleName();
  /**
   * Static, so every instance shares it; nothing here sets it back to false.
   */
  public static boolean dismissed = false;
  public static long lastInteractionTime = 0L;
  private long currentTime;
  private int overlaySize;
  private Point screenSize = new Point();
  private long timeoutMillis;
  public Toast toast;
  private Context context;
  private DismissScheduler pendingTask = null;
  public ToastRefresher refresher;

  @SuppressLint({"NewApi"})
  public TimerToastView(Context context)
  {
    super(context);
    this.context = context;
    this.timeoutMillis = 21000L;
    this.toast = new Toast(context);
    LayoutInflater.from(this.context).inflate(2130903129, this);
    ((WindowManager)this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(this.screenSize);
    // The square side is longer than either screen edge, e.g. 1080x1920 gives 2120.
    this.overlaySize = (200 + Math.max(this.screenSize.x, this.screenSize.y));
    findViewById(2131493251).setLayoutParams(new LinearLayout.LayoutParams(this.overlaySize, this.overlaySize));
    this.toast.setDuration(Toast.LENGTH_SHORT);
    this.toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
    this.toast.setView(this);
    // Dismissal runs in two steps: DismissScheduler fires after 21 s, then DismissTask one second
    // later.
    if (this.pendingTask == null)
    {
      this.pendingTask = new DismissScheduler();
      postDelayed(this.pendingTask, this.timeoutMillis);
    }
    if (this.refresher == null)
      this.refresher = new ToastRefresher();
  }

  /**
   * Cancels the pending scheduler so dismissal is queued only once; always returns true.
   */
  public final boolean scheduleDismiss()
  {
    if (this.pendingTask != null)
    {
      removeCallbacks(this.pendingTask);
      this.pendingTask = null;
    }
    postDelayed(new DismissTask(this), 1000L);
    return true;
  }

  final class DismissScheduler
    implements Runnable
  {
    private TimerToastView overlay = TimerToastView.this;

    private DismissScheduler()
    {
    }

    public final void run()
    {
      this.overlay.scheduleDismiss();
    }
  }

  final class ToastRefresher
    implements Runnable
  {
    private TimerToastView overlay = TimerToastView.this;

    private ToastRefresher()
    {
    }

    public final void run()
    {
      this.overlay.currentTime = System.currentTimeMillis();
      // Stops once more than timeoutMillis has passed since the last recorded interaction.
      if (this.overlay.currentTime - TimerToastView.lastInteractionTime > this.overlay.timeoutMillis)
      {
        this.overlay.toast.cancel();
        this.overlay.removeCallbacks(this.overlay.refresher);
        return;
      }
      this.overlay.toast.show();
      // Keep re-showing the toast until it has been dismissed
      if (!TimerToastView.dismissed)
      {
        this.overlay.postDelayed(this, 1800L);
        return;
      }
    }
  }
}
