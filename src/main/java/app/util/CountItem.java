package app.util;

public class CountItem
{
  public String title;
  public String label;
  public Integer count;

  public CountItem()
  {
  }

  /**
   * count is boxed and stays null without this constructor.
   */
  public CountItem(String paramString1, String paramString2, Integer paramInteger)
  {
    this.title = paramString1;
    this.label = paramString2;
    this.count = paramInteger;
  }
}
