package app.util;

import java.util.List;
import java.util.Map;

/**
 * A filter configuration: named values (e.g. "mName") and rules.
 */
public class Config {
    public Map values;
    public List rules;
}
