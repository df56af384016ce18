package app.util;

import java.util.Iterator;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;

/**
 * Walks a query's rows from start, one cursor row at a time; with close set, the cursor is closed
 * once the last row has been passed.
 */
final class ResultIterator implements Iterator {
    private final LazyList rows;
    private final boolean close;
    private int index;

    ResultIterator(Query query, int start, boolean close) {
        this.rows = query.listLazyUncached();
        this.index = start;
        this.close = close;
    }

    @Override
    public boolean hasNext() {
        boolean more = index < rows.size();
        if (!more && close) {
            rows.close();
        }
        return more;
    }

    @Override
    public Object next() {
        return rows.get(index++);
    }
}
