/*
 * Sorts AppInfo objects by title using locale-aware collation.
 */
package app.util;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by their label.
 */
public final class AppInfoComparator implements Comparator<Object> {
    /**
     * Collator orders titles by the default locale's rules, not by raw character codes.
     */
    private final Collator collator = Collator.getInstance();

    @Override
    public final int compare(Object first, Object second) {
        // Any argument that is not an AppInfo throws ClassCastException.
        return collator.compare(((AppInfo) first).title, ((AppInfo) second).title);
    }
}
