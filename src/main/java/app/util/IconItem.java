package app.util;

/**
 * A drawer row: an image resource, or with iconRes -1 a glyph of the icon font, and a badge.
 */
public class IconItem {
    public int iconRes = -1;
    public String iconCode;
    public int badgeCount;
    public String label;
}
