/*
 * Stand-in for the maker's download progress callback.
 */
package com.lanmetro.common.library.util;

public interface QCL_PercentageListener {
    void notifyProgress(int percentage);

    void notifyAverageSpeed(float bytesPerSecond);

    void notifyInfo(long totalBytes);
}
