/*
 * Photo screen helpers: a default sort list, an album photo-count label and a rating-to-star
 * converter. Both methods return plain strings and keep no state.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;

import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;
import com.zendavel.qmediatv.R;

import java.util.Arrays;
import java.util.List;

public class PhotoCommonResource {
    public static final List<Integer> DEFAULT_SORT_LIST = Arrays.asList(
            100,
            115,
            116,
            112,
            114,
            117,
            118,
            110
    );

    /**
     * Starts from "0" plus a space and R.string.str_photos. A null item keeps that text, as does
     * an empty or "0" count. Any other count replaces the zero; for example, "12" gives "12"
     * followed by the same string.
     */
    public static String getAlbumeString(Context context ,PhotoAlbumEntry item) {
        String albumeString = "";
        String counnt = "0";
        albumeString  = counnt +" "+ context.getString(R.string.str_photos);
        if(item == null)
            return albumeString;
        if(context == null)
            return albumeString;
        counnt = item.getPhotoCount();
        if(!counnt.isEmpty() && !counnt.equals("0"))
            albumeString  = counnt +" "+ context.getString(R.string.str_photos);
        return albumeString;
    }
    /**
     * Maps ratings 20, 40, 60, 80 and 100 to "1" through "5". Empty input and any other number,
     * such as "50", give "0", and non-numeric text throws NumberFormatException.
     */
    public static String convertRatingToStar(String rating) {
        String convertRating = "0";
        if (rating.isEmpty()) {
            return convertRating;
        } else {
            int ratingValue = Integer.parseInt(rating);
            switch (ratingValue) {
                case 20:
                    convertRating = "1";
                    break;
                case 40:
                    convertRating = "2";
                    break;
                case 60:
                    convertRating = "3";
                    break;
                case 80:
                    convertRating = "4";
                    break;
                case 100:
                    convertRating = "5";
                    break;
            }
            return convertRating;
        }
    }

}
