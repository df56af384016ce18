package app.util;

import android.graphics.drawable.Drawable;

/**
 * Plain holder; the no-argument constructor leaves priority, status and flags at 0, the Booleans
 * false and the rest null.
 */
public class AppInfo
{
  public String[] keys;
  public Integer rank;
  public Integer priority = Integer.valueOf(0);
  public Integer status = Integer.valueOf(0);
  public Long startTime;
  public Long endTime;
  public Long duration;
  public String title;
  public String subtitle;
  public Boolean enabled = Boolean.valueOf(false);
  public Boolean visible = Boolean.valueOf(false);
  public Boolean expanded = Boolean.valueOf(false);
  public int[] sizes;
  public Drawable icon;
  public Integer colorRes;
  public Integer flags = Integer.valueOf(0);
  public int level;

  public AppInfo()
  {
  }

  /**
   * The argument order differs from the field order; null arguments replace the zero defaults.
   */
  public AppInfo(Integer paramInteger1, Integer paramInteger2, Integer paramInteger3, String paramString1, String paramString2, Long paramLong1, Long paramLong2, Long paramLong3, Integer paramInteger4)
  {
    this.priority = paramInteger1;
    this.status = paramInteger2;
    this.flags = paramInteger3;
    this.title = paramString1;
    this.subtitle = paramString2;
    this.startTime = paramLong1;
    this.endTime = paramLong2;
    this.duration = paramLong3;
    this.rank = paramInteger4;
  }
}
