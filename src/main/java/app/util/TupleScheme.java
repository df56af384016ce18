package app.util;

/**
 * The tuple encoding: a presence bit set, then the values. TupleProtocol.getScheme names it.
 */
public abstract class TupleScheme implements Scheme {
}
