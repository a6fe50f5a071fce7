/*
 * Stand-in for the maker's music station call result: the data the call produced.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

public class QTSHttpMusicAPIResult {
    private final Object mResultData;

    QTSHttpMusicAPIResult(Object resultData) {
        mResultData = resultData;
    }

    public Object getResultData() {
        return mResultData;
    }
}
