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
  public LabelInfo(String paramString1, String paramString2, String paramString3)
  {
    this.name = paramString1;
    this.value = paramString2;
    this.unit = paramString3;
  }
}
