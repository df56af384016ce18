package app.util;

/**
 * The tagged encoding: every field carries its id and type. Protocol.getScheme names it.
 */
public abstract class StandardScheme implements Scheme {
}
