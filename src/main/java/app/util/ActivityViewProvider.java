package app.util;

import android.content.Context;
import android.view.View;
import android.view.Window;

public final class ActivityViewProvider
  implements ViewSource
{
  private ActivityRef activity;

  public ActivityViewProvider()
  {
  }

  /**
   * Acts only on the target device; every exception is swallowed, so callers never see a failure.
   */
  public static void requestPermissions(Context context)
  {
    try
    {
      if (DeviceInfo.isTargetDevice())
      {
        if (MeizuSafeHelper.isDeviceSupported())
          MeizuSafeHelper.isAppOpsEnabled(context);
        if (MeizuSafeHelper.isFlymePowerWhitelisted(context))
          MeizuSafeHelper.addPowerWhitelist(context, context.getPackageName());
        return;
      }
    }
    catch (Exception ignored)
    {
    }
  }

  ActivityViewProvider(ActivityRef activity)
  {
    this.activity = activity;
  }

  @Override
  public final View findViewById(int id)
  {
    return this.activity.findViewById(id);
  }

  @Override
  public final boolean isAttached()
  {
    Window window = this.activity.getWindow();
    // peekDecorView does not create the decor, so this stays false until the window has one.
    return (window != null) && (window.peekDecorView() != null);
  }
}
