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
  public CountItem(String title, String label, Integer count)
  {
    this.title = title;
    this.label = label;
    this.count = count;
  }
}
