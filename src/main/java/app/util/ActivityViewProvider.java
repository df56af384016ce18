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
  public static void requestPermissions(Context paramContext)
  {
    try
    {
      if (DeviceInfo.isTargetDevice())
      {
        if (MeizuSafeHelper.isDeviceSupported())
          MeizuSafeHelper.isAppOpsEnabled(paramContext);
        if (MeizuSafeHelper.isFlymePowerWhitelisted(paramContext))
          MeizuSafeHelper.addPowerWhitelist(paramContext, paramContext.getPackageName());
        return;
      }
    }
    catch (Exception localException)
    {
    }
  }

  ActivityViewProvider(ActivityRef paramActivityRef)
  {
    this.activity = paramActivityRef;
  }

  @Override
  public final View findViewById(int paramInt)
  {
    return this.activity.findViewById(paramInt);
  }

  @Override
  public final boolean isAttached()
  {
    Window localWindow = this.activity.getWindow();
    // peekDecorView does not create the decor, so this stays false until the window has one.
    return (localWindow != null) && (localWindow.peekDecorView() != null);
  }
}
