/*
 * Reads and writes rows of the frame table defined in `DbStructure`. Each query and the delete
 * open the database through the shared `DbHelper`, run one statement, copy any results into Java
 * collections, and close the cursor and the database before returning. `insertData` instead works
 * on a database handed in by the caller and leaves it open, so several inserts can share one
 * connection. The queries return frame names, either as flat lists or grouped by numeric photo
 * value in a sorted map.
 */
package mivevo.instapicaso.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.TreeMap;

public class FrameHelper {
    public DbHelper mDbHelper;
    Context context;
    /**
     * Lists all five columns in table order, which matches the column indices read by
     * `cursorToGetterSetter`. The query methods declare their own narrower local projections that
     * shadow this field.
     */
    String[] projection = {
            DbStructure.FrameInfo._ID,
            DbStructure.FrameInfo.COLUMN_FRAME_NAME,
            DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY,
            DbStructure.FrameInfo.COLUMN_FRAME_PHOTO,
            DbStructure.FrameInfo.COLUMN_FRAME_TYPE
    };

    public FrameHelper(Context context) {
        this.context = context;
        mDbHelper = new DbHelper(context);
    }

    /**
     * Copies the frame's four text fields into columns and leaves `_ID` for SQLite to assign. It
     * returns the new row id, or -1 if the insert fails, and neither opens nor closes `db`.
     */
    public long insertData(FrameGetterSetter frame, SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        values.put(DbStructure.FrameInfo.COLUMN_FRAME_NAME, frame.getName());
        values.put(DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY, frame.getCategory());
        values.put(DbStructure.FrameInfo.COLUMN_FRAME_PHOTO, frame.getPhoto());
        values.put(DbStructure.FrameInfo.COLUMN_FRAME_TYPE, frame.getType());

        return db.insert(DbStructure.FrameInfo.TABLE_FRAME, null, values);
    }


    /**
     * Returns the names of rows whose category and photo both equal the arguments, in unspecified
     * order. The list is empty when no row matches.
     */
    public ArrayList<String> getNameByCategoryAndPhoto(String category,String photoName) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = {
                DbStructure.FrameInfo.COLUMN_FRAME_NAME
        };
        String selection = DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY + "= ?" +" AND " +  DbStructure.FrameInfo.COLUMN_FRAME_PHOTO + "= ?";
        String[] selectionArgs = {category,photoName};

        Cursor cursor = db.query(
                DbStructure.FrameInfo.TABLE_FRAME,   // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        ArrayList<String> list = new ArrayList<>();
        // `moveToFirst` returns false on an empty result, so the do-while body runs only when at
        // least one row exists.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add( cursorToName(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Works like `getNameByCategoryAndPhoto` but filters on the photo column alone.
     */
    public ArrayList<String> getNameByPhoto(String photoName) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = {
                DbStructure.FrameInfo.COLUMN_FRAME_NAME
        };
        String selection = DbStructure.FrameInfo.COLUMN_FRAME_PHOTO + " = ?" ;
        String[] selectionArgs = {photoName};

        Cursor cursor = db.query(
                DbStructure.FrameInfo.TABLE_FRAME,   // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        ArrayList<String> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add( cursorToName(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Despite the parameter names, this filters on category and, optionally, type, and groups the
     * matching names by photo.
     */
    public TreeMap<Integer, ArrayList> getNameByCategoryAndPhotoAndType(String category,String type) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = {
                DbStructure.FrameInfo.COLUMN_FRAME_NAME,
                DbStructure.FrameInfo.COLUMN_FRAME_PHOTO

        };
        String selection = "";
        String[] selectionArgs;
        // The literal "All" drops the type condition, so frames of every type in the category are
        // returned.
        if(type.equals("All")){
            selection = DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY + " = ?";
            selectionArgs = new String[]{category};
        }else{
            selection = DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY + " = ? AND " + DbStructure.FrameInfo.COLUMN_FRAME_TYPE + " = ?";
            selectionArgs = new String[] { category, type };
        }

        Cursor cursor = db.query(
                DbStructure.FrameInfo.TABLE_FRAME,   // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "case "+DbStructure.FrameInfo.COLUMN_FRAME_TYPE
                        +" when 'p' then 'a'"
                        +" when 's' then 'b'"
                        +" when 'b' then 'c' end"              // The sort order
        );

        TreeMap<Integer, ArrayList> framesByPhoto = new TreeMap<Integer, ArrayList>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The TEXT photo column is read as an int, so "3" becomes key 3. The `TreeMap`
                // then iterates photos numerically, while each list keeps the type order from the
                // query.
                int photo = cursor.getInt(1);
                String name = cursor.getString(0);
                // The first name seen for a photo creates that photo's list; later names are
                // appended to it.
                if(framesByPhoto.get(photo) == null){
                    framesByPhoto.put(photo, new ArrayList<String>());

                }
                framesByPhoto.get(photo).add(name);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return framesByPhoto;
    }

    /**
     * Expects a cursor whose columns follow the five-column order of the `projection` field.
     */
    FrameGetterSetter cursorToGetterSetter(Cursor cursor) {
        FrameGetterSetter frame = new FrameGetterSetter();
        frame.setId(cursor.getString(0));
        frame.setName(cursor.getString(1));
        frame.setCategory(cursor.getString(2));
        frame.setPhoto(cursor.getString(3));
        frame.setType(cursor.getString(4));

        return frame;
    }

    /**
     * Reads column 0, which is where the name-only projections place the name.
     */
    String cursorToName(Cursor cursor)
    {
        return cursor.getString(0);
    }

    /**
     * A null selection deletes every row, while the table itself stays in place.
     */
    public void deleteAll() {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Define 'where' part of query.
        String selection = null;
        // Specify arguments in placeholder order.
        String[] selectionArgs = null;
        // Issue SQL statement.
        db.delete(DbStructure.FrameInfo.TABLE_FRAME, selection, selectionArgs);
        db.close();
    }
}
