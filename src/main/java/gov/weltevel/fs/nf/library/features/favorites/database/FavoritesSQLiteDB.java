/*
 * An SQLiteOpenHelper for the one database file FSFavoritesSQLiteDB, in which each site's
 * favorites live in their own table. The table name is fixed per instance through the constructor
 * or setTableName. Every table has an AUTOINCREMENT integer id followed by five text columns:
 * label, docType, site, view and cid. The insert, update, delete and read methods all work on the
 * current TABLE_NAME, and the read methods rely on that column order. onCreate creates the table
 * only when it is missing, so callers may invoke it directly for any table name.
 */
package gov.weltevel.fs.nf.library.features.favorites.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import gov.weltevel.fs.nf.library.features.favorites.model.Favorite;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesSQLiteDB extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "FSFavoritesSQLiteDB";

    // Table name
    private String TABLE_NAME = "FSFavorites";

    // Table Columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_DOCTYPE = "docType";
    public static final String COLUMN_SITE = "site";
    public static final String COLUMN_VIEW = "view";
    public static final String COLUMN_CID = "cid";

    /**
     * Holds the connection opened by getAllRecords, which closes it again before returning.
     */
    private SQLiteDatabase database;

    public FavoritesSQLiteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d("DEBUG SQLITE", DATABASE_NAME + " Created");
    }

    public FavoritesSQLiteDB(Context context, String fsFavoritesTableName) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The platform calls onCreate only when the database file is first created, so tables for
        // later sites appear only when callers run onCreate themselves.
        this.setTableName(fsFavoritesTableName);
        Log.d("DEBUG SQLITE", DATABASE_NAME + " Created");
    }

    public void setTableName(String tableName) {
        this.TABLE_NAME = tableName;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DEBUG SQLITE", "onCreate");

        // Looks the name up in sqlite_master first, so a repeated call on an existing table does
        // nothing instead of failing.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'", null);
        if(cursor.getCount() == 0) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_LABEL + " TEXT, " + COLUMN_DOCTYPE + " TEXT, " + COLUMN_SITE + " TEXT, " + COLUMN_VIEW + " TEXT, " + COLUMN_CID + " TEXT );");
            Log.d("DEBUG SQLITE", "FSFavorites Table Created");
        }
        cursor.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates only the table this instance is named for, which discards its rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    public boolean insertFavorite(String label, String docType, String site, String view, String cid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("label", label);
        contentValues.put("docType", docType);
        contentValues.put("site", site);
        contentValues.put("view", view);
        contentValues.put("cid", cid);

        // The id column is left out, so SQLite assigns the next AUTOINCREMENT value.
        db.insert(this.TABLE_NAME, null, contentValues);

        return true;
    }

    public void deleteFavorite(String itemToDelete) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " + this.TABLE_NAME + " WHERE " + "label=?;";

        // The label is passed as a bound parameter, and every row whose label equals it exactly is
        // deleted.
        db.execSQL(query, new Object[] {String.valueOf(itemToDelete)});
    }


    public void insertSiteFavorite(HashMap<String, String> queryValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Expects the keys label, docType, site, view and cid; a missing key stores NULL in that
        // column.
        contentValues.put("label", queryValues.get("label"));

        contentValues.put("docType", queryValues.get("docType"));

        contentValues.put("site", queryValues.get("site"));

        contentValues.put("view", queryValues.get("view"));

        contentValues.put("cid", queryValues.get("cid"));

        db.insert(this.TABLE_NAME, null, contentValues);

        db.close();
    }


    public int updateSiteFavorite(HashMap<String, String> queryValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // New values for the row with the given id
        contentValues.put("label", queryValues.get("label"));
        contentValues.put("docType", queryValues.get("docType"));
        contentValues.put("site", queryValues.get("site"));
        contentValues.put("view", queryValues.get("view"));
        contentValues.put("cid", queryValues.get("cid"));

        // Matches on the "id" key and returns the number of rows changed, which is 0 when no row
        // has that id.
        return db.update(this.TABLE_NAME, contentValues, "id = ?", new String[] {queryValues.get("id")});
    }

    public void deleteSiteFavorite(String id) {
        Log.d("DEBUG DELETE FAVORITE", "Favorite Deleted");
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + this.TABLE_NAME + " WHERE " + "id=?;";
        Log.d("DEBUG DELETE QUERY", deleteQuery);
        db.execSQL(deleteQuery, new Object[] {String.valueOf(id)});
    }

    /**
     * Each row becomes a map keyed by column name; an empty table gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getAllSiteFavorites()
    {
        ArrayList<HashMap<String, String>> contactList;
        contactList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + this.TABLE_NAME;

        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();

                map.put("id", cursor.getString(0));
                map.put("label", cursor.getString(1));
                map.put("docType", cursor.getString(2));
                map.put("site", cursor.getString(3));
                map.put("view", cursor.getString(4));
                map.put("cid", cursor.getString(5));

                contactList.add(map);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return contactList;
    }

    public HashMap<String, String> getFavoriteInfo(String id)
    {
        HashMap<String, String> map = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + this.TABLE_NAME + " WHERE " + "id=?;";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(id)});

        if(cursor.moveToFirst()) {
            do {
                // Returns a map whose single key "StudentName" holds the label of the row with
                // this id; it is empty when no row matches.
                map.put("StudentName", cursor.getString(1));
            } while(cursor.moveToNext());
        }
        cursor.close();

        return map;
    }

    public ArrayList<Favorite> getAllRecords() {
        database = this.getReadableDatabase();

        Cursor cursor = database.query(this.TABLE_NAME,
                null, null, null, null, null, null);

        ArrayList<Favorite> favoriteList = new ArrayList<>();

        if (cursor.getCount()>0) {
            for (int i = 0 ; i < cursor.getCount(); i++) {
                // The cursor starts before the first row, so each moveToNext advances to the row
                // that index i reads, and the loop runs getCount times.
                cursor.moveToNext();

                Favorite favorite = new Favorite();
                favorite.setId(cursor.getString(0));
                favorite.setLabel(cursor.getString(1));
                favorite.setDocType(cursor.getString(2));
                favorite.setSite(cursor.getString(3));
                favorite.setView(cursor.getString(4));
                favorite.setCid(cursor.getString(5));

                favoriteList.add(favorite);
            }
        }
        cursor.close();

        // Close the db connections
        database.close();

        return favoriteList;
    }
}
