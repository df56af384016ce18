/*
 * Base for filters identified by a key string: loadMatches takes the name token from the config
 * and adds every config rule whose key equals this filter's key to a list created on first need.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFilter {

  final String key;
  NameToken nameValue;
  ArrayList matches;
  private final int limit  = 10;
  private final int capacity = 20;

  public AbstractFilter(String key) {
    this.key = key;
  }

  public abstract String getKind();

  public final void loadMatches(Config config) {
    nameValue = (NameToken) config.values.get("mName");
    List rules = config.rules;
    if (rules != null && rules.size() > 0) {
      // Matches build up across calls, so loading the same config twice adds each rule again; the
      // list stays null while no rules have been seen.
      if (matches == null) {
        matches = new ArrayList();
      }
      Iterator it = rules.iterator();
      while (it.hasNext()) {
        Rule rule = (Rule) it.next();
        if (key.equals(rule.key)) {
          matches.add(rule);
        }
      }
    }
  }
}
