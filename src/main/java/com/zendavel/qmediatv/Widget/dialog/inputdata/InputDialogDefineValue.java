/*
 * Groups the constants used by input dialogs: file size unit strings, match flags and comparison
 * flags. Each set is paired with a source-only annotation, so lint can check that annotated
 * parameters receive one of the listed values.
 */
package com.zendavel.qmediatv.Widget.dialog.inputdata;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InputDialogDefineValue {
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({UNIT_GIGA_BYTE, UNIT_MEGA_BYTE, UNIT_KILO_BYTE})
    public @interface FileSizeUnit {
    }

    public static final String UNIT_KILO_BYTE = "KB";
    public static final String UNIT_MEGA_BYTE = "MB";
    public static final String UNIT_GIGA_BYTE = "GB";


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MATCH_FLAG_SELECT, MATCH_FLAG_ANY})
    public @interface MatchType {
    }

    public static final int MATCH_FLAG_NONE = 0;
    public static final int MATCH_FLAG_ANY = 1;
    /**
     * The match and compare flags are distinct bits, so they can be combined with | and tested
     * with &. The NONE values are 0, with no bit set.
     */
    public static final int MATCH_FLAG_SELECT = 1 << 1;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({COMPARE_FLAG_EQUAL, COMPARE_FLAG_EQUAL_AND_MORE_THAN, COMPARE_FLAG_EQUAL_AND_LESS_THAN})
    public @interface CompareType {
    }

    public static final int COMPARE_FLAG_NONE = 0;
    public static final int COMPARE_FLAG_EQUAL = 1;
    public static final int COMPARE_FLAG_MORE_THAN = 1 << 1;
    public static final int COMPARE_FLAG_LESS_THAN = 1 << 2;
    /**
     * Combined values: EQUAL_AND_MORE_THAN is 2|1 = 3 and EQUAL_AND_LESS_THAN is 4|1 = 5. They are
     * private, but CompareType still lists them as accepted values.
     */
    private static final int COMPARE_FLAG_EQUAL_AND_MORE_THAN = COMPARE_FLAG_MORE_THAN | COMPARE_FLAG_EQUAL;
    private static final int COMPARE_FLAG_EQUAL_AND_LESS_THAN = COMPARE_FLAG_LESS_THAN | COMPARE_FLAG_EQUAL;


    public static final float RATTING_UNDEFINED = 0.0F;
}
