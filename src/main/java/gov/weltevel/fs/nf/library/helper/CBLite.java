package gov.weltevel.fs.nf.library.helper;

import android.content.res.AssetManager;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.TransactionalTask;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.android.AndroidContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Couchbase Lite access for one database at a time. Every instance has its own Manager, so
 * closeDB closes only the database this instance opened, never one that another part of the app
 * (such as GlobalVariables.dB) still holds.
 *
 * A new database is filled from the asset "&lt;name&gt;.json" at the root of the assets: a JSON
 * array of documents, each an object whose "_id" string is the document id and whose other fields
 * are the document's properties.
 */
public class CBLite {

    private static final String TAG = "CBLite";

    private Manager mManager;
    private AssetManager mAssetManager;
    private Database mDatabase;

    /** Constructor
     *
     * @param context - the Couchbase Lite Android context
     * @param assetManager - the assets that hold the bundled data
     */
    public CBLite(AndroidContext context, AssetManager assetManager) {
        this.mAssetManager = assetManager;
        try {
            mManager = new Manager(context, Manager.DEFAULT_OPTIONS);
        } catch (IOException e) {
            Log.e(TAG, "Cannot create manager", e);
        }
    }

    /** Constructor that also opens the named database.
     *
     * @param context - the Couchbase Lite Android context
     * @param dbName - the database to open
     */
    public CBLite(AndroidContext context, String dbName) {
        this(context, FSApplication.getContext().getAssets());
        openDatabase(dbName);
    }

    /** Opens the database, creating it and filling it from the bundled data when it is new.
     *
     * @param name - database name
     * @return the open database, or null when it cannot be opened
     */
    public Database openDatabase(String name) {
        try {
            mDatabase = mManager.getExistingDatabase(name);
            if (mDatabase == null) {
                mDatabase = mManager.getDatabase(name);
                loadData(mDatabase, name);
            }
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "Cannot open database " + name, e);
            mDatabase = null;
        }
        return mDatabase;
    }

    /** Deletes the database and creates it again from the bundled data.
     *
     * @param name - database name
     * @return the new database, or null when it cannot be made
     */
    public Database upgradeDatabase(String name) {
        try {
            Database old = mManager.getExistingDatabase(name);
            if (old != null) {
                old.delete();
            }
            mDatabase = mManager.getDatabase(name);
            loadData(mDatabase, name);
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "Cannot upgrade database " + name, e);
            mDatabase = null;
        }
        return mDatabase;
    }

    /** Creates the document with the given id, or replaces all its properties when it exists.
     *
     * @param json - the new properties
     * @param id - document id
     */
    public void updateDocument(JsonObject json, String id) {
        final Map<String, Object> properties = toMap(json);
        properties.remove("_id");
        properties.remove("_rev");
        try {
            mDatabase.getDocument(id).update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "Cannot write document " + id, e);
        }
    }

    /** Deletes the document with the given id, if there is one.
     *
     * @param id - document id
     */
    public void deleteDocument(String id) {
        if (id == null) {
            return;
        }
        Document doc = mDatabase.getExistingDocument(id);
        if (doc != null) {
            try {
                doc.delete();
            } catch (CouchbaseLiteException e) {
                Log.e(TAG, "Cannot delete document " + id, e);
            }
        }
    }

    public Database getDatabase() {
        return mDatabase;
    }

    /**
     * Closes the database and the manager of this instance. Safe to call when nothing was opened.
     */
    public void closeDB() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
        if (mManager != null) {
            mManager.close();
        }
    }

    /**
     * Writes every document of the asset "&lt;name&gt;.json" into the database in one
     * transaction. A missing asset leaves the database empty.
     */
    private void loadData(final Database database, String name) {
        final JsonArray docs;
        try {
            Reader reader = new InputStreamReader(mAssetManager.open(name + ".json"), "UTF-8");
            try {
                docs = new JsonParser().parse(reader).getAsJsonArray();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "No data asset for " + name, e);
            return;
        }

        boolean ok = database.runInTransaction(new TransactionalTask() {
            @Override
            public boolean run() {
                try {
                    for (JsonElement element : docs) {
                        Map<String, Object> properties = toMap(element.getAsJsonObject());
                        String id = (String) properties.remove("_id");
                        database.getDocument(id).putProperties(properties);
                    }
                    return true;
                } catch (CouchbaseLiteException e) {
                    Log.e(TAG, "Cannot load data", e);
                    return false;
                }
            }
        });
        Log.d(TAG, "loaded " + docs.size() + " documents into " + name + ": " + ok);
    }

    /**
     * Converts a JSON object to a map of plain values. Numbers without a fraction or exponent
     * become Integer (Long when too large), others Double, so that a stored 1 reads back as 1.
     */
    private static Map<String, Object> toMap(JsonObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                try {
                    long value = Long.parseLong(text);
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return (int) value;
                    }
                    return value;
                } catch (NumberFormatException e) {
                    // Too large for a long: kept as a double below.
                }
            }
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}
