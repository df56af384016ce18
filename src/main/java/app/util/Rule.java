package app.util;

public class Rule {
    public String key;
}
