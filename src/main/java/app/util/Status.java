package app.util;

/**
 * Where an error report comes from: LEGIT = reported by the app itself.
 */
public enum Status {
    LEGIT(1);

    public final int value;

    Status(int value) {
        this.value = value;
    }

    /** Null for a value no constant has. */
    public static Status findByValue(int value) {
        for (Status status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
