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
  public AppInfo(Integer priority, Integer status, Integer flags, String title, String subtitle, Long startTime, Long endTime, Long duration, Integer rank)
  {
    this.priority = priority;
    this.status = status;
    this.flags = flags;
    this.title = title;
    this.subtitle = subtitle;
    this.startTime = startTime;
    this.endTime = endTime;
    this.duration = duration;
    this.rank = rank;
  }
}
