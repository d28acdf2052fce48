package app.common.text.util;

/**
 * Builds preference keys and asset names from their parts.
 */
public class PreferenceKeyBuilder {
    private final StringBuilder key;

    private PreferenceKeyBuilder(String start) {
        key = new StringBuilder(start);
    }

    public static PreferenceKeyBuilder newBuilder(String start) {
        return new PreferenceKeyBuilder(start);
    }

    public PreferenceKeyBuilder append(String part) {
        key.append(part);
        return this;
    }

    @Override
    public String toString() {
        return key.toString();
    }

    /**
     * For example "Package", "Roses", "Downloaded" gives "PackageRosesDownloaded".
     */
    public static String concat(String... parts) {
        return String.join("", parts);
    }
}
