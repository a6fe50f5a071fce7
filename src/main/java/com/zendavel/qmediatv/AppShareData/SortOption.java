package com.zendavel.qmediatv.AppShareData;

import android.app.Activity;

import com.zendavel.qmediatv.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the sort choices: ids 0 and 1 are the orders, ids from 100 the fields the pages offer.
 * Every name is different, because the sort page maps a picked name back to its id.
 */
public class SortOption {
    private static final int[][] NAMES = {
            {0, R.string.sort_option_ascending}, {1, R.string.sort_option_descending},
            {100, R.string.sort_option_name}, {101, R.string.sort_option_artist}, {102, R.string.sort_option_album},
            {103, R.string.sort_option_album_artist}, {104, R.string.sort_option_duration},
            {105, R.string.sort_option_genre}, {106, R.string.sort_option_disc}, {107, R.string.sort_option_track},
            {108, R.string.sort_option_year}, {109, R.string.sort_option_file_type},
            {110, R.string.sort_option_rating}, {111, R.string.sort_option_file_name},
            {112, R.string.sort_option_date_imported}, {113, R.string.sort_option_recently_watched},
            {114, R.string.sort_option_date_taken}, {115, R.string.sort_option_type},
            {116, R.string.sort_option_date_modified}, {117, R.string.sort_option_size},
            {118, R.string.sort_option_color_label}, {119, R.string.sort_option_path},
            {120, R.string.sort_option_resolution}, {121, R.string.sort_option_release_date},
            {122, R.string.sort_option_random}
    };

    public static Map<Integer, String> getIndexNameMap(Activity activity) {
        Map<Integer, String> map = new HashMap<>();
        for (int[] name : NAMES) {
            map.put(name[0], activity.getString(name[1]));
        }
        return map;
    }
}
