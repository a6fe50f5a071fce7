/*
 * Stand-in for the maker's version helpers. Versions compare part by part as numbers
 * ("4.10.0" > "4.3.0"); missing parts count as 0.
 */
package com.lanmetro.common.library.util;

public class QCL_FirmwareParserUtil {
    /** Above 0 when version is newer than base, 0 when equal, below 0 when older. */
    public static int compareNASFWversion(String base, String version) {
        String[] a = parts(base);
        String[] b = parts(version);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = number(b, i) - number(a, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public static int compareAPPversion(String base, String version) {
        return compareNASFWversion(base, version);
    }

    /** True when version is at least the minimum. */
    public static boolean validNASFWversion(String minimum, String version) {
        return version != null && !version.trim().isEmpty() && compareNASFWversion(minimum, version) >= 0;
    }

    private static String[] parts(String version) {
        return version == null ? new String[0] : version.trim().split("[.\\-_ ]");
    }

    private static int number(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
