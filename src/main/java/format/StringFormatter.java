package format;

import java.util.Locale;

/** String.format with a fixed locale, so numbers stay ASCII. */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
