/*
 * Stand-in for the maker's thumbnail decoder for Universal Image Loader: the library's own decoder.
 */
package com.lanmetro.base.ui.widget.imageprocess;

import android.content.Context;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

public class QBU_ThumbnailDecoderV2 extends BaseImageDecoder {
    public QBU_ThumbnailDecoderV2(boolean loggingEnabled, Context context) {
        super(loggingEnabled);
    }
}
