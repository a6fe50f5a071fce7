/*
 * Stand-in for the maker's UDP search result: one NAS as it answered the search.
 */
package com.lanmetro.qdk.qtsudp;

import java.util.HashMap;
import java.util.Map;

public class QtsUdpRemoteNAS {
    private final Map<String, String> mFields;

    /** Parses "key=value" lines. */
    public QtsUdpRemoteNAS(String answer) {
        mFields = new HashMap<>();
        for (String line : answer.split("\n")) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                mFields.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
    }

    private String field(String key) {
        String value = mFields.get(key);
        return value != null ? value : "";
    }

    public String getName() { return field("name"); }
    public String getIPAddress() { return field("ip"); }

    public int getPort() {
        try {
            return Integer.parseInt(field("port"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getModelName() { return field("model"); }
    public String getDisplayModelName() { return field("displayModel"); }
    public String getFirmwareVersion() { return field("firmware"); }
    public String getDeviceModelName() { return field("deviceModel"); }
}
