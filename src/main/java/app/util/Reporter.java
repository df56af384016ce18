package app.util;

public interface Reporter {
    /** The app has started: send what is pending when a network is up. */
    void onStart();

    /** Queues the event and sends when the report policy says so. */
    void onEvent(Event event);

    /** Queues the event without a send. */
    void addEvent(Event event);

    /** Folds the queued events into the stored payload. */
    void sendQueuedData();
}
