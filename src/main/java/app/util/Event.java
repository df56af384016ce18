package app.util;

/**
 * Something the analytics reporter queues; register files it into the payload under the session id.
 */
public interface Event {
    void register(Container moduleData, String sessionId);
}
