/*
 * Entry parsed from JSON array text, with element 0 as the name and element 1 as an int value.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonEntry extends BaseJsonEntry {
  public JsonEntry() { super(); }

  public JsonEntry(String jsonArray) throws JSONException {
    // For example, ["x",3] gives name "x" and value 3; malformed text or wrong element types throw
    // JSONException.
    JSONArray jArray = new JSONArray(jsonArray);
    this.name = jArray.getString(0);
    this.value = jArray.getInt(1);
    this.flags |= 1;
  }
}
