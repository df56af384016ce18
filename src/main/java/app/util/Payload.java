/*
 * Serializable holder for a named, tagged attribute map, stamped with its creation time in
 * milliseconds.
 */
package app.util;

import java.io.Serializable;
import java.util.HashMap;

public final class Payload implements Serializable {
  public HashMap attributes;
  public String name;
  public String tag;
  public long timestamp = System.currentTimeMillis();
}
