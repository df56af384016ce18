/*
 * Three gender codes, 0 to 2. findByValue maps a code back by scanning the constants.
 */
package app.util;

public enum Gender {
    MALE(0),
    FEMALE(1),
    UNKNOWN(2);

    public final int value;

    Gender(int value) {
        this.value = value;
    }

    /** Null for a value no constant has. */
    public static Gender findByValue(int value) {
        for (Gender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return null;
    }
}
