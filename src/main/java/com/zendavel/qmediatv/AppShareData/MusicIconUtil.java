/*
 * Chooses the drawable resource shown for a music item from its lowercased file type and the view
 * mode, and can resolve that resource into a Drawable. List and none modes share one icon set,
 * grid has its own, and the two big modes share large default artwork. In the big modes a genre
 * also looks at the item's name. Anything unmatched falls back to the default song icon.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

public class MusicIconUtil {
    /**
     * View modes read by getIconFilterDrawableResId; NONE is handled exactly like LIST.
     */
    public static final int VIEW_TYPE_NONE = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_GRID = 2;
    public static final int VIEW_TYPE_GRID_BIG = 3;
    public static final int VIEW_TYPE_BIG = 4;


    /**
     * Returns ic_music_songs_default for a view mode outside these five values or a file type not
     * listed in the matching branch. Lowercasing makes matching case-insensitive, so "Album"
     * matches "album"; a null file type throws NullPointerException.
     */
    public static int getIconFilterDrawableResId(QCL_AudioEntry item, int view_mode) {
        int resid = R.drawable.ic_music_songs_default;
        String file_type = item.getFileType().toLowerCase();
        switch (view_mode) {
            case VIEW_TYPE_LIST:
            case VIEW_TYPE_NONE:
                if (file_type.equals("playlist")) {
                    resid = R.drawable.ic_playlist_list;
                } else if (file_type.equals("music")) {
                    resid = R.drawable.ic_music_songs_default;
                } else if (file_type.equals("artist")) {
                    resid = R.drawable.ic_artist_list;
                } else if (file_type.equals("album")) {
                    resid = R.drawable.ic_album_list;
                } else if (file_type.equals("genre")) {
                    resid = R.drawable.ic_genre_list;
                } else if (file_type.equals("folder")) {
                    resid = R.drawable.qbu_ic_filetype_folder;
                } else if (file_type.equals("radio")) {
                    // Radio gets the song icon in every mode, the same result an unknown type
                    // would get.
                    resid = R.drawable.ic_music_songs_default;
                }
                break;
            case VIEW_TYPE_GRID:
                if (file_type.equals("playlist")) {
                    resid = R.drawable.ic_playlist_grid;
                } else if (file_type.equals("music")) {
                    resid = R.drawable.ic_music_songs_default;
                } else if (file_type.equals("artist")) {
                    resid = R.drawable.ic_artist_grid;
                } else if (file_type.equals("album")) {
                    resid = R.drawable.ic_album_grid;
                } else if (file_type.equals("genre")) {
                    resid = R.drawable.ic_genre_grid;
                } else if (file_type.equals("folder")) {
                    resid = R.drawable.qbu_ic_filetype_folder;
                } else if (file_type.equals("radio")) {
                    resid = R.drawable.ic_music_songs_default;
                }
                break;
            case VIEW_TYPE_GRID_BIG:
            case VIEW_TYPE_BIG:
                // Only the big modes recognise "smartlist"; in list and grid modes it falls
                // through to the default song icon.
                if (file_type.equals("playlist") ||
                        file_type.equals("smartlist")) {
                    resid = R.drawable.ic_music_default_playlist;
                } else if (file_type.equals("music")) {
                    resid = R.drawable.ic_music_default_songs;
                } else if (file_type.equals("artist")) {
                    resid = R.drawable.ic_music_default_artist;
                } else if (file_type.equals("album")) {
                    resid = R.drawable.ic_music_default_album;
                } else if (file_type.equals("genre")) {
                    // The genre name is lowercased too, so "Jazz" or "SAMPLE MUSIC" get their own
                    // artwork; any other genre gets ic_music_genre_default.
                    String genre_name = item.getFileName().toLowerCase();
                    if (genre_name.equals("jazz")) {
                        resid = R.drawable.ic_music_genre_jazz;
                    } else if (genre_name.equals("pop")) {
                        resid = R.drawable.ic_music_genre_pop;
                    } else if (genre_name.equals("rock")) {
                        resid = R.drawable.ic_music_genre_rock;
                    } else if (genre_name.equals("sample music")) {
                        resid = R.drawable.ic_music_genre_samplemusic;
                    } else {
                        resid = R.drawable.ic_music_genre_default;
                    }
                } else if (file_type.equals("folder")) {
                    resid = R.drawable.ic_music_folder;
                } else if (file_type.equals("radio")) {
                    resid = R.drawable.ic_music_songs_default;
                }
                break;
            default:
        }
        return resid;
    }

    /**
     * Resolves the chosen ID through the context's Resources, so a null context throws
     * NullPointerException.
     */
    public static Drawable getIconFilterDrawable(QCL_AudioEntry item, Context context, int view_mode) {
        int icon_id = getIconFilterDrawableResId(item, view_mode);
        Drawable resource_icon = context.getResources().getDrawable(icon_id);
        return resource_icon;
    }

}
