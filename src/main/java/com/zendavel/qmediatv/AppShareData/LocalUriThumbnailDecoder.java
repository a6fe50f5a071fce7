/*
 * Decodes image thumbnails for Universal Image Loader and falls back to a media file's embedded
 * picture when the normal decode gives no bitmap. decode first tries the base decoder. If that
 * yields nothing, it strips the file scheme from the image URI and reads the embedded art with
 * MediaMetadataRetriever. Failures in either step are swallowed, so the caller just gets null. The
 * static bitmapOverlay helper uses no decoder state and reads only the target size from the
 * decoding info.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;

public class LocalUriThumbnailDecoder extends BaseImageDecoder {

    private Context context;
    public LocalUriThumbnailDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
    /**
     * The context is handed to MediaMetadataRetriever in the fallback; the one-argument
     * constructor leaves it null.
     */
    public LocalUriThumbnailDecoder(boolean loggingEnabled, Context context) {
        this(loggingEnabled);
        this.context  = context;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        Bitmap bitmap = null;
        try {
            // Any exception leaves bitmap null, which sends control into the embedded-picture
            // fallback below instead of failing the load.
            bitmap = super.decode(imageDecodingInfo);
        } catch (Exception e) {
        }

        String path = imageDecodingInfo.getImageUri().replace("file://", "");
        // Fall back to the embedded picture of the media file
        if (bitmap  == null) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                Uri uri = Uri.fromFile(new File(path));
                BitmapFactory.Options options = new BitmapFactory.Options();
                metadataRetriever.setDataSource(context , uri);
                byte[] bytes = metadataRetriever.getEmbeddedPicture();
                // getEmbeddedPicture gives null when the file has no picture; bitmap then stays
                // null and null is returned.
                if(bytes != null){
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                }
            }catch (Exception e){

            }finally {
                // Runs on success and failure alike, so the retriever is released even when
                // setDataSource throws.
                metadataRetriever.release();
            }
        }
        return bitmap;

    }
    /**
     * Stretches bmp2 to bmp1's size and draws it over bmp1 in a new bitmap, then scales the result
     * to the target size. For example, a 100x100 overlay on a 400x300 base becomes 400x300, and
     * the merge is then scaled to a 200x150 target. Any exception is logged and null returned.
     */
    public static Bitmap bitmapOverlay(Bitmap bmp1, Bitmap bmp2, ImageDecodingInfo imageDecodingInfo) {
        try{
            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Bitmap resized_overlay_bitmap = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), false);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(resized_overlay_bitmap, 0, 0, null);
            // A scaled copy of the overlay was needed only for drawing, so it is recycled at once;
            // the caller's own bitmap is kept.
            if (resized_overlay_bitmap != bmp2) {
                resized_overlay_bitmap.recycle();
            }
            Bitmap resized_bitmap = Bitmap.createScaledBitmap(bmOverlay,imageDecodingInfo.getTargetSize().getWidth(),imageDecodingInfo.getTargetSize().getHeight(), false);
            return resized_bitmap;
        }catch(Exception e){
            DebugLog.log(e);
        }
        return null;
    }
}
