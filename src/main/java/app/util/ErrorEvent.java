/*
 * Error event whose message is either given directly or built from a throwable's stack trace, and
 * which files itself in a per-session bucket of a container. Each constructor runs the no-arg one
 * first, so every instance gets a timestamp, flag value 1 and LEGIT status before its message is
 * set. register finds or creates the bucket named by the session id and appends the event to its
 * errorEvents list.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public final class ErrorEvent extends Report implements Event {
  public ErrorEvent() {
    timestamp = System.currentTimeMillis();
    flags |= 1;
    status = Status.LEGIT;
  }

  public ErrorEvent(Throwable throwable) {
    this();
    message = stackTraceOf(throwable);
  }

  public ErrorEvent(String message) {
    this();
    this.message = message;
  }

  private static String stackTraceOf(Throwable e) {
    if (e == null) {
      return null;
    }
    String stackTrace = null;
    try {
      Writer writer = new StringWriter();
      PrintWriter printWriter = new PrintWriter(writer);
      // Walks the cause chain and prints each throwable into the same writer; a null throwable, or
      // an exception while writing, gives null.
      do {
        e.printStackTrace(printWriter);
        e = e.getCause();
      } while (e != null);
      stackTrace = writer.toString();
      printWriter.close();
      writer.close();
    } catch (Exception ignored) {
    }
    return stackTrace;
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
    if (bucket.errorEvents == null) {
      bucket.errorEvents = new ArrayList<>();
    }
    bucket.errorEvents.add(this);
  }
}
