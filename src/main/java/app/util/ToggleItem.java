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
  public ToggleItem(String paramString1, String paramString2, Boolean paramBoolean)
  {
    this.title = paramString1;
    this.label = paramString2;
    this.checked = paramBoolean;
  }
}
