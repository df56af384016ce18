package app.util;

public interface SchemeFactory {
    Scheme getScheme();
}
