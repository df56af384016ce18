/*
 * Builds a named, timestamped event from an attribute map, an optional summed value and a slice
 * count, then files itself in a container under a per-session bucket. The constructor turns up to
 * ten attribute values into Param objects. register finds the bucket whose name equals the session
 * id, or creates it, and appends the event to that bucket's attributedEvents list.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AttributedEvent extends BaseEvent implements Event {

  public AttributedEvent(String name, Map<String, Object> map, long valueToSum, int sliceValue) {
    this.name = name;
    timestamp = System.currentTimeMillis();
    flags |= 4;
    int size = map.size();
    if (size > 0) {
      final int limit = 10;
      int counter = 0;
      Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
      Param param;
      HashMap paramsMap = new HashMap();
      // Stops after ten entries that pass isValid, taken in the map's iteration order; values of
      // any other type leave the Param unset and are kept only if isValid accepts them.
      while (counter < limit && it.hasNext()) {
        Map.Entry<String, Object> entry = it.next();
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
          paramsMap.put(entry.getKey(), param);
          counter++;
        }
      }
      params = paramsMap;
    }
    // A slice value that is zero or less falls back to 1: 0 gives a count of 1, 5 gives 5.
    count = sliceValue > 0 ? sliceValue : 1;
    flags |= 2;
    // Duration and flag value 1 are set only for a positive value, so 0 or a negative value leaves
    // duration as inherited.
    if (valueToSum > 0) {
      duration = valueToSum;
      flags |= 1;
    }
  }

  public static Payload createPayload(String name, String tag, HashMap attributes) {
    Payload payload = new Payload();
    payload.name = name;
    payload.tag = tag;
    payload.attributes = attributes;
    return payload;
  }

  public static String concat(String first, String second) { return first + second; }

  @Override
  public final void register(Container moduleData, String sessionId) {
    int size = moduleData.buckets == null ? 0 : moduleData.buckets.size();
    Bucket bucket = null;
    if (size > 0) {
      Iterator<Bucket> it = moduleData.buckets.iterator();
      while (it.hasNext()) {
        Bucket curr = it.next();
        // sessionId must be non-null because equals is called on it; the first bucket with a
        // matching name is used.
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
    if (bucket.attributedEvents == null) {
      bucket.attributedEvents = new ArrayList<>();
    }
    bucket.attributedEvents.add(this);
  }
}
