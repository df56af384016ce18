/*
 * Named, timestamped event built from an untyped attribute map and filed in a container under a
 * per-session bucket. The constructor turns up to ten attribute values into Param objects, keyed
 * by each entry's key. register finds the bucket whose name matches the session id, creating it
 * and the bucket list if needed, and appends the event to mapEvents.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MapEvent extends BaseEvent implements Event {

  public MapEvent(String name, HashMap attrsMap) {
    this.name = name;
    timestamp = System.currentTimeMillis();
    flags |= 4;
    int size = attrsMap.size();
    if (size > 0) {
      final int limit = 10;
      int counter = 0;
      Iterator<Map.Entry> it = attrsMap.entrySet().iterator();
      Param param;
      HashMap paramsMap = new HashMap();
      // Only entries whose Param passes isValid count toward the limit of ten, and the rest are
      // skipped; a map of 15 entries with 12 valid ones keeps the first 10 valid in iteration
      // order.
      while (counter < limit && it.hasNext()) {
        Map.Entry entry = it.next();
        param = new Param();
        Object value = entry.getValue();
        if (value instanceof String) {
          param.setString((String) value);
        } else if (value instanceof Long) {
          param.setLong(((Long) value).longValue());
        } else if (value instanceof Integer) {
          param.setLong(((Integer) value).longValue());
        } else if (value instanceof Float) {
          param.setLong(((Float) value).longValue());
        } else if (value instanceof Double) {
          param.setLong(((Double) value).longValue());
        }
        if (param.isValid()) {
          // Keys are cast to String, so a key of any other type throws ClassCastException.
          paramsMap.put((String) entry.getKey(), param);
          counter++;
        }
      }
      params = paramsMap;
    }
    count = count > 0 ? count : 1;
    flags |= 2;
  }

  @Override
  public final void register(Container moduleData, String sessionId) {
    int size = moduleData.buckets == null ? 0 : moduleData.buckets.size();
    Bucket bucket = null;
    if (size > 0) {
      Iterator<Bucket> it = moduleData.buckets.iterator();
      while (it.hasNext()) {
        Bucket curr = it.next();
        if (sessionId.equals(curr.name)) {
          bucket = curr;
          break;
        }
      }
    }
    if (bucket == null) {
      bucket = new Bucket();
      bucket.name = sessionId;
      if (moduleData.buckets == null) {
        moduleData.buckets = new ArrayList<>();
      }
      moduleData.buckets.add(bucket);
    }
    if (bucket.mapEvents == null) {
      bucket.mapEvents = new ArrayList<>();
    }
    bucket.mapEvents.add(this);
  }
}
