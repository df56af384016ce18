/*
 * Event whose register ignores the session id and appends it to the container's own simpleEvents
 * list, which is created on first use.
 */
package app.util;

import java.util.ArrayList;

public final class SimpleEvent extends AppEvent implements Event {
  @Override
  public final void register(Container moduleData, String sessionId) {
    if (moduleData.simpleEvents == null) {
      moduleData.simpleEvents = new ArrayList<>();
    }
    moduleData.simpleEvents.add(this);
  }
}
