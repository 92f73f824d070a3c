/*
 * Defines the SQLite schema for a single frame table as constants. The create statement builds the
 * table from an integer primary key `_ID` plus four TEXT columns: name, category, photo and type.
 * The drop statement removes the table if it exists. Query code builds its selections and
 * projections from these column constants, so they must stay in step with the create string.
 */
package mivevo.instapicaso.sqllite;

import android.provider.BaseColumns;

public final class DbStructure {
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Columns are created in the order `_ID`, name, category, photo, type, and cursor code that
     * reads by index depends on this order. Every column except `_ID` is TEXT, so photo values are
     * stored as strings.
     */
    public static final String SQL_CREATE_FRAME_INFO =
            "CREATE TABLE " + DbStructure.FrameInfo.TABLE_FRAME + " (" +
                    DbStructure.FrameInfo._ID + " INTEGER PRIMARY KEY," +
                    FrameInfo.COLUMN_FRAME_NAME + TEXT_TYPE + COMMA_SEP +
                    FrameInfo.COLUMN_FRAME_CATEGORY + TEXT_TYPE + COMMA_SEP +
                    FrameInfo.COLUMN_FRAME_PHOTO + TEXT_TYPE + COMMA_SEP +
                    FrameInfo.COLUMN_FRAME_TYPE +
                    TEXT_TYPE +
                    " )";
    public static final String SQL_DELETE_FRAME_INFO =
            "DROP TABLE IF EXISTS " + DbStructure.FrameInfo.TABLE_FRAME;

    /* Inner class that defines the table contents */
    public static abstract class FrameInfo implements BaseColumns {
        public static final String TABLE_FRAME = "frame_Info";
        public static final String COLUMN_FRAME_ID = "id";
        public static final String COLUMN_FRAME_NAME = "name";
        public static final String COLUMN_FRAME_CATEGORY = "category";
        public static final String COLUMN_FRAME_PHOTO = "photo";
        public static final String COLUMN_FRAME_TYPE = "type";
    }
}
