package app.util;

public class ToggleItem
{
  public String title;
  public String label;
  public Boolean checked;

  public ToggleItem()
  {
  }

  /**
   * checked is a boxed Boolean and stays null without this constructor.
   */
  public ToggleItem(String title, String label, Boolean checked)
  {
    this.title = title;
    this.label = label;
    this.checked = checked;
  }
}
