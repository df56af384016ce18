package app.util;

/**
 * A row of the invisible-app table: first is the label, second the package name.
 */
public class StringPair {
    public String first;
    public String second;
}
