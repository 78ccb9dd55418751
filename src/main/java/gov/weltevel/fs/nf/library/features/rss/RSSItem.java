/*
 * Maps RSS items to and from Couchbase Lite documents. Reads go through the "xmls" view, which
 * indexes every document whose type is "rss" under the key [feature], and convert turns each
 * matching document into an RSSItem. refreshLocalRSSData makes the stored items for a feature
 * match a freshly fetched list. It collects the existing doc ids, writes each new item under its
 * docId, and deletes the ids the new list did not contain.
 */
package gov.weltevel.fs.nf.library.features.rss;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Reducer;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.google.gson.JsonObject;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.helper.CBLite;
import gov.weltevel.fs.nf.library.helper.FSApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RSSItem implements Serializable
{
    /**
     * Key under which the item is stored; RSSParser builds it from the title and the feature.
     */
    public String docId= "";
    public String type = "rss";
    public String feature = "rss";
    public String code = "";
    public String title = "";
    public String description = "";
    public String link = "";
    public String pubDate = "";

    /**
     * Uses the shared handle in GlobalVariables.dB, rather than opening a CBLite as the refresh
     * path does.
     */
    static public ArrayList<RSSItem> getLocalRSSItems(String feature) {
        Database db = GlobalVariables.dB;
        return getLocalRSSItems(db, feature);
    }

    static public ArrayList<RSSItem> getLocalRSSItems(Database db, String feature) {
        ArrayList<RSSItem> items = new ArrayList<>();
        List<Document> docs = getRSSCBL(db,feature);
        for(Document doc : docs) {
            RSSItem item = convert(doc);
            items.add(item);
        }
        return items;
    }

    static public List<Document> getRSSCBL(Database db, String feature) {
        // Start and end key are both [feature], so the query returns just the rows emitted for
        // that feature, in ascending key order.
        List<Object>keys = Arrays.<Object>asList(feature);
        Query query = createRSSViewCBL(db).createQuery();
        query.setStartKey(keys);
        query.setEndKey(keys);
        query.setDescending(false);

        List<Document> rssDocs = new ArrayList<Document>();
        // Map-only skips the reducer, so each row keeps its source document.
        query.setMapOnly(true);
        // If the query fails, the error is dropped and the documents gathered so far are returned,
        // possibly none.
        try {
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                rssDocs.add(row.getDocument());
            }
        } catch (CouchbaseLiteException e) {
        }

        return rssDocs;
    }

    private static View createRSSViewCBL(){
        Database db = GlobalVariables.dB;
        return createRSSViewCBL(db);

    }

    private static View createRSSViewCBL(Database db){
        // The map function is registered only when the view has none yet in this process; the
        // version string "1.0.0" has to change if the map logic changes, so that the stored index
        // gets rebuilt.
        View rssview = db.getView("xmls");
        if (rssview.getMap() == null) {
            rssview.setMapReduce(new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if ("rss".equals(document.get("type"))) {
                        List<Object> objs = new ArrayList<>();
                        objs.add(document.get("feature"));
                        emitter.emit(objs, null);
                    }
                }
            }, new Reducer() {
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    // Sums the emitted values; getRSSCBL runs its query map-only, so this reducer
                    // is not applied there.
                    return View.totalValues(values);
                }
            }, "1.0.0");
        }
        try {
            // A failed index update is ignored, and the view is returned as it is.
            rssview.updateIndex();
        } catch (CouchbaseLiteException e) {
        }
        return rssview;
    }


    /**
     * Absent properties become empty strings, except type, which defaults to "rss"; present ones
     * must be Strings or the cast throws ClassCastException.
     */
    public static RSSItem convert(Document document){
        String docId = document.getId() == null ? "" : document.getId();
        String type = document.getProperty("type") == null ? "rss" : (String)document.getProperty("type");
        String feature = document.getProperty("feature") == null ? "" : (String)document.getProperty("feature");
        String title = document.getProperty("title") == null ?  "" : (String)document.getProperty("title");
        String description = document.getProperty("description") == null ? "" : (String)document.getProperty("description");
        String link = document.getProperty("link") == null ? "" : (String)document.getProperty("link");
        String pubdate = document.getProperty("pubDate") == null ? "" :  (String)document.getProperty("pubDate");
        String code = document.getProperty("code") == null ? "" :  (String)document.getProperty("code");

        RSSItem item = new RSSItem();

        item.docId = docId;
        item.type = type;
        item.feature = feature;
        item.title = title;
        item.description = description;
        item.link = link;
        item.pubDate = pubdate;
        item.code = code;

        return item;
    }

    static private List<Object> getCurrentRSSData(String feature){
        FSApplication.getContext().getAssets();
        // Opens its own CBLite on currentdBName, reads the feature's docIds and closes it before
        // refreshLocalRSSData opens another.
        CBLite rssCBL = new CBLite(new AndroidContext(FSApplication.getContext()), GlobalVariables.currentdBName);

        List<Object> ids = new ArrayList<Object>();
        ArrayList<RSSItem> items = getLocalRSSItems(rssCBL.getDatabase(), feature);
        for(RSSItem item : items) {
            ids.add(item.docId);
        }
        rssCBL.closeDB();
        return ids;
    }


    private static void deleteData(CBLite rssCBL, List<Object> ids) {
        List<String> strids = new ArrayList<>(ids.size());
        for (Object myValue : ids){
            // A null id is passed on as null, not as the text "null".
            strids.add(myValue != null ? myValue.toString() : null);
        }
        for(String id : strids) {
            rssCBL.deleteDocument(id);
        }
    }


    /**
     * Example: with stored ids {a_rss, b_rss} and fetched items b_rss and c_rss, both fetched
     * items are written, b_rss is struck from the id list, and a_rss is deleted.
     */
    static public void refreshLocalRSSData(String feature, List<RSSItem> items){

        List<Object> ids = getCurrentRSSData(feature);
        FSApplication.getContext().getAssets();
        CBLite rssCBL = new CBLite(new AndroidContext(FSApplication.getContext()), GlobalVariables.currentdBName);

        for(RSSItem item: items){
            JsonObject json = new JsonObject();
            json.addProperty("docId", item.docId);
            json.addProperty("type", item.type);
            json.addProperty("feature", item.feature);
            json.addProperty("code", item.code);
            json.addProperty("description", item.description);
            json.addProperty("link", item.link);
            json.addProperty("title", item.title);
            json.addProperty("pubDate", item.pubDate );
            rssCBL.updateDocument(json, item.docId);

            // remove it from the ids if id exists
            if(ids.size()>0){
                if(ids.contains(item.docId)) {
                    ids.remove(item.docId);
                }
            }
        }
        // Whatever stays in ids after the loop was stored before but is absent from the new list.
        deleteData(rssCBL, ids);
        rssCBL.closeDB();
    }
}
