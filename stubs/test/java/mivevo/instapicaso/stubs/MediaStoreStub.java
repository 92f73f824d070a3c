// Stand-in for the phone's MediaStore images provider (authority "media"), for runs and tests only.
// Robolectric has no such provider, so this one keeps the image rows in an in-memory SQLite table.
package mivevo.instapicaso.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class MediaStoreStub extends ContentProvider {

    public static final String AUTHORITY = "media";
    public static final String TABLE = "images";

    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "*" is the volume name; the app uses "external".
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGE_ID);
    }

    private SQLiteDatabase db;
    /** Time stamp (seconds) of the last photo added by addPhoto. */
    private long lastStamp;

    /** Builds the provider and registers it with Robolectric for authority "media". */
    public static MediaStoreStub register() {
        return Robolectric.setupContentProvider(MediaStoreStub.class, AUTHORITY);
    }

    /** Bucket id the real provider gives to files in this folder. */
    public static int bucketIdOf(File folder) {
        return folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, mime_type TEXT, _display_name TEXT)");
        return true;
    }

    /** The database behind the provider, for tests that want to look at the rows. */
    public SQLiteDatabase getDatabase() {
        return db;
    }

    /** Folder of the album with this name on the emulated card: DCIM/<album>. */
    public static File albumFolder(String album) {
        return new File(new File(Environment.getExternalStorageDirectory(), "DCIM"), album);
    }

    /**
     * Writes a JPEG of one colour into folder and adds it as an image row of that folder's album.
     * Each photo is stamped one second after the previous one (or now, if later), so orders by
     * date added, modified or taken are stable.
     */
    public Uri addPhoto(File folder, String name, int color, int width, int height) {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("cannot create " + folder);
        }
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        bitmap.recycle();
        lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
        file.setLastModified(lastStamp * 1000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, lastStamp);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, lastStamp);
        values.put(MediaStore.Images.Media.DATE_TAKEN, lastStamp * 1000);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null || projection.length == 0 ? "*" : join(projection));
        sql.append(" FROM ").append(TABLE);
        String where = where(uri, selection);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        if (match(uri) == IMAGES) {
            return "vnd.android.cursor.dir/image";
        }
        String type = column(uri, "mime_type");
        return type != null ? type : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        if (match(uri) != IMAGES) {
            throw new IllegalArgumentException("cannot insert into " + uri);
        }
        ContentValues values = initial == null ? new ContentValues() : new ContentValues(initial);
        String data = values.getAsString(MediaStore.Images.Media.DATA);
        File file = data == null ? null : new File(data);
        long now = System.currentTimeMillis() / 1000;
        if (file != null) {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !values.containsKey(MediaStore.Images.Media.BUCKET_ID)) {
                values.put(MediaStore.Images.Media.BUCKET_ID, bucketIdOf(parent));
            }
            if (parent != null && !values.containsKey(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, parent.getName());
            }
            if (!values.containsKey(MediaStore.Images.Media.DISPLAY_NAME)) {
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            }
            if (!values.containsKey(MediaStore.Images.Media.DATE_MODIFIED)) {
                long modified = file.lastModified() / 1000;
                values.put(MediaStore.Images.Media.DATE_MODIFIED, modified > 0 ? modified : now);
            }
        }
        if (!values.containsKey(MediaStore.Images.Media.DATE_ADDED)) {
            values.put(MediaStore.Images.Media.DATE_ADDED, now);
        }
        if (!values.containsKey(MediaStore.Images.Media.DATE_MODIFIED)) {
            values.put(MediaStore.Images.Media.DATE_MODIFIED, now);
        }
        if (!values.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
            // Like the old provider: taken time (ms) falls back to the modified time (s).
            values.put(MediaStore.Images.Media.DATE_TAKEN,
                    values.getAsLong(MediaStore.Images.Media.DATE_MODIFIED) * 1000);
        }
        if (!values.containsKey(MediaStore.Images.Media.MIME_TYPE)) {
            boolean png = data != null && data.toLowerCase(Locale.ROOT).endsWith(".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        }
        long id = db.insertOrThrow(TABLE, null, values);
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(TABLE, values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(TABLE, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (match(uri) != IMAGE_ID) {
            throw new FileNotFoundException("not an image: " + uri);
        }
        String data = column(uri, "_data");
        if (data == null) {
            throw new FileNotFoundException("no image row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** One column of the image row the item uri names, or null. */
    private String column(Uri uri, String column) {
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + TABLE + " WHERE _id = ?",
                new String[]{uri.getLastPathSegment()});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return code;
    }

    /**
     * The WHERE clause: the caller's selection goes in parentheses, as the real provider does,
     * so a selection like "0==0) GROUP BY (bucket_id" works; an item uri adds its id.
     */
    private static String where(Uri uri, String selection) {
        String where = selection == null || selection.isEmpty() ? null : "(" + selection + ")";
        if (match(uri) == IMAGE_ID) {
            String idCondition = "_id = " + ContentUris.parseId(uri);
            where = where == null ? idCondition : idCondition + " AND " + where;
        }
        return where;
    }

    private static String join(String[] parts) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.append(", ");
            }
            out.append(parts[i]);
        }
        return out.toString();
    }
}
