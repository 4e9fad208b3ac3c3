package evdador.neurodraw;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class MyProvider extends ContentProvider {
    static final String PROVIDER_NAME = "evdador.neurodraw.provider";
    static final String URL = "content://" + PROVIDER_NAME + "/cte";
    static final Uri CONTENT_URI = Uri.parse(URL);

    private static HashMap projectionMap;

    static final int uriCode = 1;
    static final UriMatcher uriMatcher;

    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "cte", uriCode);
        uriMatcher.addURI(PROVIDER_NAME, "cte/*", uriCode);
    }

    private static SQLiteDatabase database;

    static final String CTE = "names";

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            // Raising version 1 makes SQLite call onUpgrade, which drops the table and recreates
            // it empty, losing all rows.
            super(context, "mydb", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            String sqlQuery = " CREATE TABLE " + CTE +
                    " (id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    " name TEXT NOT NULL);";

            db.execSQL(sqlQuery);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CTE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate()
    {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // The first open runs DatabaseHelper.onCreate to build the table; the provider reports
        // success only when a database was returned.
        database = dbHelper.getWritableDatabase();
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(CTE);

        switch (uriMatcher.match(uri))
        {
            case uriCode:
                queryBuilder.setProjectionMap(projectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sort order falls back to ascending by name.
        if(sortOrder == null || sortOrder.isEmpty())
        {
            sortOrder = "name";
        }

        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);

        // Registers the cursor to hear notifyChange calls on the request uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri))
        {
            case uriCode:
                return "vnd.android.cursor.dir/cte";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert checks no uri pattern. SQLiteDatabase.insert returns -1 on failure, which skips
        // this branch and throws below.
        long row = database.insert(CTE, "", values);
        if(row > 0)
        {
           // With AUTOINCREMENT, id 1 is only the first row of a fresh table. Any later id calls
           // update on the new row alone, which keeps the stored rows and notifies the request uri.
           // The returned uri is the new row's uri.
           if(row == 1){
               Uri _uri = ContentUris.withAppendedId(CONTENT_URI, row);
               getContext().getContentResolver().notifyChange(_uri, null);
           }
           else
           {
               update(uri, values, "id = ?", new String[]{String.valueOf(row)});
           }
           return ContentUris.withAppendedId(CONTENT_URI, row);
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;

        switch(uriMatcher.match(uri))
        {
            case uriCode:
                // The caller's selection passes straight through, and a null selection updates
                // every row.
                count = database.update(CTE, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        switch(uriMatcher.match(uri)){
            case uriCode:
                // A null selection deletes every row.
                count = database.delete(CTE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
