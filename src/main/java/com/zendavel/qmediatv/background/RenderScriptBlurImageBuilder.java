/*
 * Produces a blurred, downscaled copy of a bitmap with RenderScript's intrinsic Gaussian blur. The
 * source bitmap is only read.
 */
package com.zendavel.qmediatv.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlurImageBuilder {

    static final float BITMAP_SCALE = 0.1f;
    static final float BLUR_RADIUS = 15f;

    @SuppressLint("NewApi")
    public static Bitmap blur(Context context, Bitmap source) {

        // The blur runs on a tenth-size copy, which makes it cheaper and widens its visible
        // spread. For example, 1920x1080 becomes 192x108, and the result stays at that size.
        final int width = Math.round(source.getWidth() * BITMAP_SCALE);
        final int height = Math.round(source.getHeight() * BITMAP_SCALE);

        // The radius grows with the source width. A 1920 px source gives 15 + 10 = 25, and a 3840
        // px source gives 35, which is clamped to 25, the largest radius ScriptIntrinsicBlur
        // accepts.
        float blurRadius = BLUR_RADIUS + (source.getWidth()/1920.0f)*10;

        if(blurRadius > 25f)
            blurRadius = 25f;

        Bitmap inputBitmap = Bitmap.createScaledBitmap(source, width, height, false);
        // The output starts as a copy of the input so it has the same size and config for its
        // Allocation.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        // U8_4 expects 4 bytes per pixel, as in ARGB_8888 bitmaps.
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        intrinsicBlur.setRadius(blurRadius);
        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        // Destroying the RenderScript context frees its native resources. The result has already
        // been copied back into outputBitmap.
        rs.destroy();

        return outputBitmap;

    }

}
