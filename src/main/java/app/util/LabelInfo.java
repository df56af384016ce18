package app.util;

public final class LabelInfo
{
  public String name;
  public String value;
  public String unit;

  public LabelInfo()
  {
  }

  /**
   * Stores the arguments as given, in name, value, unit order.
   */
  public LabelInfo(String name, String value, String unit)
  {
    this.name = name;
    this.value = value;
    this.unit = unit;
  }
}
