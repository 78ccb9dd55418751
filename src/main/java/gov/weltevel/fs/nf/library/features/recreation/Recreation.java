package gov.weltevel.fs.nf.library.features.recreation;

import android.content.res.AssetManager;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import gov.weltevel.fs.nf.library.Config;
import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.helper.CBLite;
import gov.weltevel.fs.nf.library.helper.DataManager;
import gov.weltevel.fs.nf.library.helper.FSApplication;
import gov.weltevel.fs.nf.library.helper.PairListData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/*
 *
 * Class Name: Recreation
 * Class Role: This class is used to download Recreation data from the Portal and store it to couchbase lite
 *
 */

public class Recreation {

    // Create cache for property files
    protected static HashMap<String,Properties> propCache = new HashMap<>();
    /**
     * propCache keeps one Properties per injected name for the life of the process. propResources
     * is loaded again for every recreation area during refresh.
     */
    protected static Properties propResources = new Properties();

	// ************************************************************Query from Couchbase data base**********************************************************************************************

    public static List<Document> getAllSites()
    {
        Query query = createSitesViewCBL().createQuery();
        query.setDescending(false);
        List<Document> sitedocs = new ArrayList<Document>();
        // Skipping the reducer makes the query return one row per document instead of a single
        // total.
        query.setMapOnly(true);
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                sitedocs.add(row.getDocument());
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return sitedocs;
    }

    public static List<Document> getAllSiteActs()
    {
        Query query = createAllSiteActsViewCBL().createQuery();
        query.setDescending(false);
        List<Document> actdocs = new ArrayList<Document>();
        query.setMapOnly(true);
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                actdocs.add(row.getDocument());
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return actdocs;
    }

    public static List<Document> getSitesByLocation()
    {
        Query query = createLocationsViewCBL().createQuery();
        query.setDescending(false);
        List<Document> sitedocs = new ArrayList<Document>();
        query.setMapOnly(true);
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                sitedocs.add(row.getDocument());
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return sitedocs;
    }

    /**
     * Returns activities of sitename whose PARENTID equals parentid ("none" for top level),
     * ordered by NAME. The list is empty when nothing matches or the query fails.
     */
    public static List<Document> getChildSiteActs(String sitename, String parentid)
    {
        List<String> startKey = Arrays.asList(sitename, parentid);
        // An empty object sorts after every string, number and list in view key collation, so this
        // end key takes in every key starting with sitename and parentid. For example
        // ["X","none","Campfire"] lies between ["X","none"] and ["X","none",{}].
        List<? extends Serializable> endKey = Arrays.asList(sitename, parentid, new HashMap<>());
        Query query = createChildSiteActsViewCBL().createQuery();
        query.setDescending(false);
        query.setStartKey(startKey);
        query.setEndKey(endKey);
        List<Document> actdocs = new ArrayList<Document>();
        query.setMapOnly(true);
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                actdocs.add(row.getDocument());
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return actdocs;
    }

    public static List<Document> getChildActSites(String sitename, String actid)
    {
        List<String> startKey = Arrays.asList(sitename, actid);
        // This is the same prefix range as in getChildSiteActs. The first element is matched
        // against PARENTSITEID and the second against the activity ID.
        List<? extends Serializable> endKey = Arrays.asList(sitename, actid, new HashMap<>());
        Query query = createChildActSitesViewCBL().createQuery();
        query.setDescending(false);
        query.setStartKey(startKey);
        query.setEndKey(endKey);
        List<Document> sitedocs = new ArrayList<Document>();
        query.setMapOnly(true);
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                sitedocs.add(row.getDocument());
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return sitedocs;
    }

    public static Document getSiteAct(String sitename, String actid)
    {
        List<String> key = Arrays.asList(sitename, actid);
        Query query = createSiteActsViewCBL().createQuery();
        query.setStartKey(key);
        // Equal start and end keys limit the range to exactly [sitename, actid]. Only the first
        // matching row is returned, or null if there is none.
        query.setEndKey(key);
        query.setDescending(false);
        query.setMapOnly(true);
        Document actdoc = null;
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                actdoc = row.getDocument();
                break;
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return actdoc;
    }

    public static Document getSite(String sitename)
    {
        List<String> key = Arrays.asList(sitename);
        Query query = createSitesViewCBL().createQuery();
        query.setStartKey(key);
        query.setEndKey(key);
        // Start and end keys are equal, so descending order only decides which row comes first
        // when several sites share the same SITE value.
        query.setDescending(true);
        query.setMapOnly(true);
        Document sitedoc = null;
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                sitedoc = row.getDocument();
                break;
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return sitedoc;
    }

    /**
     * The acts view is keyed on the document _id of TYPE activity documents, so actid must be the
     * full document id.
     */
    public static Document getAct(String actid)
    {
        List<String> key = Arrays.asList(actid);
        Query query = createActsViewCBL().createQuery();
        query.setStartKey(key);
        query.setEndKey(key);
        query.setDescending(false);
        query.setMapOnly(true);
        Document actdoc = null;
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                actdoc = row.getDocument();
                break;
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return actdoc;
    }

    public static List<Document> getActs(String sitename)
    {
        List<String> fullstartKey = Arrays.asList(sitename);
        List<? extends Serializable> fullendKey = Arrays.asList(sitename, new HashMap<>());
        Query query = createSiteActsViewCBL().createQuery();
        query.setDescending(false);
        query.setStartKey(fullstartKey);
        query.setEndKey(fullendKey);
        List<Document> actdocs = new ArrayList<Document>();
        query.setMapOnly(true);
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                actdocs.add(row.getDocument());
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return actdocs;
    }

    private static View createChildSiteActsViewCBL(){
        String viewName = "childsiteacts";//Define a view name.
        com.couchbase.lite.View myView = GlobalVariables.dB.getView(viewName);
        // The map function is held only in memory, so it is registered on the first call in each
        // process and reused after that.
        if (myView.getMap() == null) {
            // Couchbase Lite keeps an existing index while this version string is unchanged.
            // Changing the map function without changing the version leaves rows from the old map
            // in place.
            String designdoc = "1.0.0";

            //Define Map(); condition to create a view
            com.couchbase.lite.Mapper map = new com.couchbase.lite.Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    if("site_activity".equals((String) document.get("TYPE"))) {
                        List<Object> key = new ArrayList<Object>();
                        key.add(document.get("SITE"));
                        Object pid = document.get("PARENTID");
                        // Documents without PARENTID are keyed under "none", which callers pass to
                        // get top-level activities.
                        key.add(pid == null?"none":pid);
                        key.add(document.get("NAME"));
                        emitter.emit(key, null);
                    }
                }
            };

            //Define reduce() method
            com.couchbase.lite.Reducer reducer = new com.couchbase.lite.Reducer(){
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };

            // Set map and reduce using the design doc.
            myView.setMapReduce(map, reducer, designdoc);
        }
        // Query the view to get all the rows
        try {
            // This brings the index up to date with documents written since the last query. On
            // failure the error is dropped and the query runs against the index as it stands.
            myView.updateIndex();
        }catch(CouchbaseLiteException ex)
        {

        }
        return myView;
    }

    private static View createSiteActsViewCBL()
    {
        String viewName = "siteacts";//Define a view name.
        com.couchbase.lite.View myView = GlobalVariables.dB.getView(viewName);
        if (myView.getMap() == null) {
            String designdoc = "1.0.0";

            //Define Map(); condition to create a view
            com.couchbase.lite.Mapper map = new com.couchbase.lite.Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    if("site_activity".equals((String) document.get("TYPE"))) {
                        List<Object> key = new ArrayList<Object>();
                        key.add(document.get("SITE"));
                        key.add(document.get("ID"));
                        emitter.emit(key, null);
                    }
                }
            };

            //Define reduce() method
            com.couchbase.lite.Reducer reducer = new com.couchbase.lite.Reducer(){
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };

            // Set map and reduce using the design doc.
            myView.setMapReduce(map, reducer, designdoc);
        }
        // Query the view to get all the rows
        try {
            myView.updateIndex();
        }catch(CouchbaseLiteException ex)
        {

        }
        return myView;
    }

    private static View createChildActSitesViewCBL(){
        String viewName = "childactsites";//Define a view name.
        com.couchbase.lite.View myView = GlobalVariables.dB.getView(viewName);
        if (myView.getMap() == null) {
            String designdoc = "1.0.0";

            //Define Map(); condition to create a view
            com.couchbase.lite.Mapper map = new com.couchbase.lite.Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    if("site_activity".equals((String) document.get("TYPE"))) {
                        List<Object> key = new ArrayList<Object>();
                        // PARENTSITEID is "none" for forest-level activities, and the area's
                        // PARENTID or "none" for recreation area activities.
                        key.add(document.get("PARENTSITEID"));
                        key.add(document.get("ID"));
                        key.add(document.get("SITENAME"));
                        emitter.emit(key, null);
                    }
                }
            };

            //Define reduce() method
            com.couchbase.lite.Reducer reducer = new com.couchbase.lite.Reducer(){
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };

            // Set map and reduce using the design doc.
            myView.setMapReduce(map, reducer, designdoc);
        }
        // Query the view to get all the rows
        try {
            myView.updateIndex();
        }catch(CouchbaseLiteException ex)
        {

        }
        return myView;
    }

    private static View createActsViewCBL()
    {
        String viewName = "acts";//Define a view name.
        com.couchbase.lite.View myView = GlobalVariables.dB.getView(viewName);
        if (myView.getMap() == null) {
            String designdoc = "1.0.0";

            //Define Map(); condition to create a view
            com.couchbase.lite.Mapper map = new com.couchbase.lite.Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    if("activity".equals((String) document.get("TYPE"))) {
                        List<Object> key = new ArrayList<Object>();
                        key.add(document.get("_id"));
                        emitter.emit(key, null);
                    }
                }
            };

            //Define reduce() method
            com.couchbase.lite.Reducer reducer = new com.couchbase.lite.Reducer(){
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };

            // Set map and reduce using the design doc.
            myView.setMapReduce(map, reducer, designdoc);
        }
        // Query the view to get all the rows
        try {
            myView.updateIndex();
        }catch(CouchbaseLiteException ex)
        {

        }
        return myView;
    }

    private static View createSitesViewCBL(){
        String viewName = "sites";//Define a view name.
        com.couchbase.lite.View myView = GlobalVariables.dB.getView(viewName);
        if (myView.getMap() == null) {
            String designdoc = "1.0.0";

            //Define Map(); condition to create a view
            com.couchbase.lite.Mapper map = new com.couchbase.lite.Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    if("site".equals((String) document.get("TYPE"))) {
                        List<Object> key = new ArrayList<Object>();
                        key.add(document.get("SITE"));
                        emitter.emit(key, null);
                    }
                }
            };

            //Define reduce() method
            com.couchbase.lite.Reducer reducer = new com.couchbase.lite.Reducer(){
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };

            // Set map and reduce using the design doc.
            myView.setMapReduce(map, reducer, designdoc);
        }
        // Query the view to get all the rows
        try {
            myView.updateIndex();
        }catch(CouchbaseLiteException ex)
        {

        }
        return myView;
    }

    private static View createAllSiteActsViewCBL(){
        String viewName = "allsiteacts";//Define a view name.
        com.couchbase.lite.View myView = GlobalVariables.dB.getView(viewName);
        if (myView.getMap() == null) {
            String designdoc = "1.0.0";

            //Define Map(); condition to create a view
            com.couchbase.lite.Mapper map = new com.couchbase.lite.Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    if("site_activity".equals((String) document.get("TYPE"))) {
                        List<Object> key = new ArrayList<Object>();
                        key.add(document.get("_id"));
                        emitter.emit(key, null);
                    }
                }
            };

            //Define reduce() method
            com.couchbase.lite.Reducer reducer = new com.couchbase.lite.Reducer(){
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };

            // Set map and reduce using the design doc.
            myView.setMapReduce(map, reducer, designdoc);
        }
        // Query the view to get all the rows
        try {
            myView.updateIndex();
        }catch(CouchbaseLiteException ex)
        {

        }
        return myView;
    }

    private static View createLocationsViewCBL(){
        String viewName = "locations";//Define a view name.
        com.couchbase.lite.View myView = GlobalVariables.dB.getView(viewName);
        if (myView.getMap() == null) {
            String designdoc = "1.0.0";

            //Define Map(); condition to create a view
            com.couchbase.lite.Mapper map = new com.couchbase.lite.Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    if("site".equals((String) document.get("TYPE"))) {
                        // Only sites with both coordinates are indexed, so a site lacking either
                        // is never returned by getSitesByLocation.
                        if(document.get("LATITUDE") != null && document.get("LONGITUDE") != null) {
                            List<Object> key = new ArrayList<Object>();
                            key.add(document.get("SITE"));
                            emitter.emit(key, null);
                        }
                    }
                }
            };

            //Define reduce() method
            com.couchbase.lite.Reducer reducer = new com.couchbase.lite.Reducer(){
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };

            // Set map and reduce using the design doc.
            myView.setMapReduce(map, reducer, designdoc);
        }
        // Query the view to get all the rows
        try {
            myView.updateIndex();
        }catch(CouchbaseLiteException ex)
        {

        }
        return myView;
    }

    public static Document getRefreshedRecDoc() {
        // refresh writes the refresh date under the fixed id refresh_date_doc, so repeated
        // refreshes replace one document rather than adding rows. The first row is returned, or
        // null when there is none.
        Query query = createRecRefreshDateCBL().createQuery();
        query.setDescending(false);
        query.setMapOnly(true);
        // refresh writes through its own CBLite, so the rows carry the stored revision to bring
        // this database's cached document up to date.
        query.setPrefetch(true);
        Document doc = null;
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                doc = row.getDocument();
                break;
            }
        } catch(CouchbaseLiteException ex)
        {

        }
        return doc;//Document
    }

    private static View createRecRefreshDateCBL(){
        String viewName = "refreshdate";//Define a view name.
        com.couchbase.lite.View myView = GlobalVariables.dB.getView(viewName);
        if (myView.getMap() == null) {
            String designdoc = "1.0.0";

            //Define Map(); condition to create a view
            com.couchbase.lite.Mapper map = new com.couchbase.lite.Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    if("refreshdate".equals((String) document.get("TYPE"))) {
                        List<Object> key = new ArrayList<Object>();
                        key.add(document.get("refreshedon"));
                        emitter.emit(key, null);
                    }
                }
            };

            //Define reduce() method
            com.couchbase.lite.Reducer reducer = new com.couchbase.lite.Reducer(){
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };

            // Set map and reduce using the design doc.
            myView.setMapReduce(map, reducer, designdoc);
        }
        // Query the view to get all the rows
        try {
            myView.updateIndex();
        }catch(CouchbaseLiteException ex)
        {

        }
        return myView;
    }

    /**
     * Check to see if the recreation data is expired.
     * @return boolean indicating whether data is expired or not.
     */
    public static boolean isRecDataExpired() {
        // Set the date formatter
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSSZ", new Locale("en", "US"));
        // The pattern ends in Z, so the stored offset is parsed back with the date and the parsed
        // instant does not depend on this time zone.
        formatter.setTimeZone(TimeZone.getDefault());
        Date databaseDate;
        Date deviceDate;
        Long diff;
        Document recDataDate = Recreation.getRefreshedRecDoc();
        // When no refresh document exists yet, the data counts as expired.
        boolean dataExpired = true;

        if (recDataDate != null) {
            Object chkDate = recDataDate.getProperty("refreshedon");
            if (chkDate != null) {
                try {
                    databaseDate = formatter.parse(chkDate.toString());
                    deviceDate = new Date();
                    // Get the difference in seconds.
                    diff = Math.abs(( databaseDate.getTime() - deviceDate.getTime() )/ 1000);
                    // Four hours is 14400 seconds. Because of abs(), a stored date four hours in
                    // the future also counts as expired. For example, refreshed at 10:00 and
                    // checked at 13:59 gives 14340, not expired, while 14:00 gives 14400, expired.
                    if (diff.intValue() >= Config.dB.recDataRefreshInterval)
                        return dataExpired;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // A refresh document exists and is not older than four hours (or has no readable date)
            dataExpired = false;
        }
        return dataExpired;
    }

    // Removes the @ in the attribute names of json object
    private static JsonObject scrubAttributes(JsonObject jsonobject){
        // Renames are collected and applied after the loop, because adding and removing keys while
        // iterating entrySet would throw ConcurrentModificationException.
        List<String> toRemoveList = new ArrayList<String>();
        String attr;

        // find all the "@" items and put in the list
        for(Map.Entry<String, JsonElement> entry : jsonobject.entrySet()) {
            attr = entry.getKey();
            // Check if element is a JSONObject
            JsonElement jsonElement = jsonobject.get(attr);

            // recursively strip attributes in sub json object if it exists
            if (jsonElement instanceof JsonObject){
                JsonObject jo = jsonElement.getAsJsonObject();
                scrubAttributes(jo);
            }
            // recursively strip the attributes in sub json array if it exists
            else if (jsonElement instanceof JsonArray) {
                JsonArray ja = jsonElement.getAsJsonArray();
                scrubAttributes(ja);
            }

            if(attr != null && attr.startsWith("@"))
                toRemoveList.add(attr);
        }
        // renames the json attribute
        for(String key : toRemoveList) {
            // For example "@ID" becomes "ID". If the object already has an "ID" key, its value is
            // replaced by the "@ID" value. Nested objects are changed in place, and only keys are
            // renamed; values and array primitives are left as they are.
            jsonobject.add(key.substring(1), jsonobject.get(key));
            jsonobject.remove(key);
        }
        return jsonobject;
    }

    // Removes the @ in the attribute names of json array
    private static void scrubAttributes(JsonArray jsonarray){
        // step through each item in the array and check for sub objects
        for (JsonElement incomingJsonElement : jsonarray) {
            // if sub element is a json object then recursively process
            if (incomingJsonElement instanceof JsonObject){
                JsonObject jo = incomingJsonElement.getAsJsonObject();
                scrubAttributes(jo);
            }
            // if sub element is a json array then recursively process
            else if (incomingJsonElement instanceof JsonArray) {
                JsonArray ja = incomingJsonElement.getAsJsonArray();
                scrubAttributes(ja);
            }
        }
        return;
    }

    /**
     * Check to see if the Recreation data is expired.
     * If so, load the Recreation data again.
     */
    public static void refreshRecData() {
        if(isRecDataExpired())
        {
            // If the data is expired then download records
            refresh();
        }
    }

    /**
     * Delete old data within Recreation
     * Download files from the Recreation site( Recreation JSON file )
     * Further download sites from the JSON file
     */
    public static void refresh() {
        if(!DataManager.isInternetAvailable())
            return;

        CBLite cbLite = null;
        try {
            // Get the assets to be used to read the propertities file
            AssetManager manager = FSApplication.getContext().getAssets();

            // Create the couchbase lite interface and open the database.
            cbLite = new CBLite(new AndroidContext(FSApplication.getContext()), manager);
            cbLite.openDatabase(GlobalVariables.currentdBName); // Open the DB and ready to work

            // If portal site is empty then return
            if(GlobalVariables.forest.portalsite.isEmpty())
                return;

            // The portal file is named after the forest's portalsite, so portalsite "abc" gives
            // .../json/abc.json.
            URL url = DataManager.createURI("https","www.fs.weltevel.gov", "Internet/extract/control/json/" + GlobalVariables.forest.portalsite + ".json",null);
            // Download the file to the application file directory.
            DataManager.download(url.toString());

            // If reading fails, responseStr stays empty, Gson returns null for it, and the outer
            // catch ends the refresh before any document is written.
            String responseStr = "";

            URLConnection conn = null;
            BufferedReader rd = null;
            // Read in the json file.
            try {
                conn = url.openConnection();

                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                while( (line = rd.readLine() ) != null) {
                    responseStr +=line;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (rd != null) rd.close();
            }

            // Create a gson object to read the json file.
            GsonBuilder gson_builder = new GsonBuilder();
            // Returning the element unchanged makes fromJson hand back the parsed tree itself
            // instead of mapping it to a class.
            gson_builder.registerTypeAdapter(JsonElement.class, new JsonDeserializer<JsonElement>() {
                @Override
                public JsonElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

                    return json;
                }
            });
            Gson gson = gson_builder.create();

            // Get a JsonObject to be used to step through the file.
            JsonElement elm = gson.fromJson(responseStr, JsonElement.class);
            JsonObject jsonObj = elm.getAsJsonObject();
            // Re-parsing from text yields an independent copy of the whole document.
            elm = new JsonParser().parse(String.valueOf(jsonObj.getAsJsonObject()));
            // These lists hold the ids stored before this refresh and must be taken before any
            // document is written. Each id rewritten below is struck from them, and whatever
            // remains at the end is deleted as no longer in the portal file.
            PairListData lastData = getCurrentData(); // get the list of the old refreshed the data.
            List<Object> fsfeatureids = lastData.getFirstList();
            List<Object> actfeatureids = lastData.getSecondList();

            // get the forest JsonObject to be used to step through json file.
            JsonObject forest = ((JsonObject) elm).getAsJsonObject("FOREST");
            // Parse site
            elm = gson.fromJson(forest.toString(), JsonElement.class);
            JsonObject forestobj = elm.getAsJsonObject();
            // @ID and @NAME are read before scrubAttributes renames them below.
            String sitename = forestobj.get("@ID").getAsString(); // get the site name
            String sitedesc = forestobj.get("@NAME").getAsString(); // get the site decription
            String fname = "site_"+ sitename + ".json"; // get the forest name
            String siteid = "site_" + sitename; // get the forest ID.
            forestobj.addProperty("SITE", sitename);
            JsonElement parentId = forest.get("PARENTID"); // add parent ID
            // A missing PARENTID is stored as "none".
            String parentName = parentId!=null?parentId.getAsString():"none"; //assign none if parent name does not exist
            forestobj.remove("PARENTID");
            forestobj.addProperty("PARENTID", parentName);
            forestobj.addProperty("TYPE", "site");
            forestobj = scrubAttributes(forestobj); //scrub attributes in the forest json.

            // remove the activities and RECAREA nodes as they are inserted as separate objects.
            forestobj.remove("ACTIVITIES");
            forestobj.remove("RECAREA");
            // create the site node in the couchbase lite database.
            cbLite.updateDocument(forestobj, siteid);

            // The forest is rewritten on every refresh, so its id always comes off the delete
            // list.
            if(fsfeatureids.contains(siteid))
                fsfeatureids.remove(siteid);

            // get the activities for the site and recreation area.
            // A single activity comes as an object, as for recreation areas below.
            JsonArray activities = new JsonArray();
            if(forest.get("ACTIVITIES") instanceof JsonObject)
                activities.add(forest.get("ACTIVITIES"));
            else
                activities = forest.getAsJsonArray("ACTIVITIES");
            for (Object a : activities) {
                // Each activity is copied the same way, so the fields added here never reach the
                // forest tree.
                elm = gson.fromJson(a.toString(), JsonElement.class);
                JsonObject activity = elm.getAsJsonObject();
                String id = activity.get("@ID").getAsString();
                JsonElement parent = activity.get("PARENTID");
                String parentid = parent!=null?parent.getAsString():"none";
                fname = "site_"+ sitename + "_activity_" + id + ".json";
                // Ids follow site_<forest ID>_activity_<activity ID>, so forest ID X and activity
                // 12 give site_X_activity_12. The stale-id lists only match on the next refresh if
                // this pattern stays the same.
                siteid = "site_" + sitename + "_activity_" + id;
                activity.addProperty("SITE", sitename);
                // Forest-level activities carry PARENTSITEID "none", so in the childactsites view
                // they sort under "none".
                activity.addProperty("PARENTSITEID", "none");
                activity.addProperty("PARENTSITENAME", "");
                activity.addProperty("SITENAME", sitedesc);
                activity.remove("PARENTID");
                activity.addProperty("PARENTID", parentid);
                activity.addProperty("TYPE", "site_activity");
                activity = scrubAttributes(activity);
                cbLite.updateDocument(activity, siteid); // insert the activity into the couchabase

                if(actfeatureids.contains(siteid))     // to be deleted list is to be cleared as the records are still active.
                    actfeatureids.remove(siteid);
            }

            // insert recreation area into the couchbase lite database.
            JsonArray recareas = forest.getAsJsonArray("RECAREA");

            // for each recreation area, add the attributes.
            for(JsonElement recarea : recareas) {
                JsonObject recareaobj = recarea.getAsJsonObject();
                JsonArray actarray;

                // to make everything an array so not two different pieces of code are needed.
                if(recareaobj.get("ACTIVITIES") instanceof JsonArray)
                    actarray = recareaobj.getAsJsonArray("ACTIVITIES");
                else if(recareaobj.get("ACTIVITIES") instanceof JsonObject)
                {
                    actarray = new JsonArray();
                    actarray.add(recareaobj.get("ACTIVITIES"));
                }
                else
                    actarray = new JsonArray();

                // add each activity to the the couchbase lite database.
                for(JsonElement actelm : actarray)
                {
                    String actname;

                    JsonObject actobj = actelm.getAsJsonObject();
                    // Recreation area activities are keyed by the area's @FSRECID, e.g.
                    // site_R1_activity_12.
                    actname = "site_" + recareaobj.get("@FSRECID").getAsString() + "_activity_" + actobj.get("@ID").getAsString();
                    actobj.addProperty("SITE", recareaobj.get("@FSRECID").getAsString());
                    actobj.addProperty("SITENAME", recareaobj.get("@NAME").getAsString());
                    JsonElement paid = recareaobj.get("PARENTID");
                    String parentid = paid!=null?paid.getAsString():"none";
                    actobj.remove("PARENTSITEID");
                    actobj.addProperty("PARENTSITEID", parentid);
                    actobj.addProperty("TYPE", "site_activity");
                    actobj = scrubAttributes(actobj);
                    actobj.remove("ACTIVITIES");
                    cbLite.updateDocument(actobj, actname);
                    if(actfeatureids.contains(actname))     // to be delted list is to be cleared as the records are still active.
                        actfeatureids.remove(actname);
                }

                // @FSRECID is read here and in the activity loop before scrubAttributes renames it
                // to FSRECID, so these reads have to stay above the scrub.
                siteid = "site_" + recareaobj.get("@FSRECID").getAsString();
                recareaobj.addProperty("SITE", recareaobj.get("@FSRECID").getAsString());
                recareaobj.addProperty("TYPE", "site");
                recareaobj = scrubAttributes(recareaobj);
                // The area's activities were stored as their own documents above, so the list is
                // dropped from the area document.
                recareaobj.remove("ACTIVITIES");

                if (recareaobj.has("OPENSTATUS")) {
                    // An OPENSTATUS of exactly "none" is dropped, so the area is stored without
                    // that key.
                    if (new JsonPrimitive("none").equals(recareaobj.get("OPENSTATUS"))) {
                        recareaobj.remove("OPENSTATUS");
                    }
                }

                // Load properties file for recreation area
                try {
                    // Properties.load adds to the shared propResources for every area, and entries
                    // with the same key are overwritten. If Inject.RecArea is missing, split
                    // throws, the error is printed, and the area is still stored without injected
                    // fields.
                    try (InputStream in = FSApplication.getContext().getAssets().open("inject.RecArea.properties")) { Recreation.propResources.load(in); }

                    // Inject Properties if defined
                    Recreation.injectObject(Recreation.propResources.getProperty("Inject.RecArea").split(","),recareaobj);

                } catch (Exception ex){
                    ex.printStackTrace();
                }

                cbLite.updateDocument(recareaobj, siteid);
                if(fsfeatureids.contains(siteid))     // to be deleted list is cleared out as the records are still active.
                    fsfeatureids.remove(siteid);
            }

            // add the refresh date document into the couchbase lite database.
            JsonObject recdoc = new JsonObject();
            // This is the same pattern isRecDataExpired parses. The Z offset records the device
            // zone, so the stored time reads back as the same instant.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSSZ", new Locale("en", "US"));
            String refTime = formatter.format(new Date());
            recdoc.addProperty("TYPE", "refreshdate");
            recdoc.addProperty("refreshedon", refTime);
            // The refresh date is written before stale documents are deleted. An exception
            // anywhere above skips both, so a failed refresh keeps the old data and the old date,
            // and the next check still sees it as expired.
            cbLite.updateDocument(recdoc, "refresh_date_doc");

            // figure out which docs need to be deleted from the couchbase list and delete them.
            deleteData(cbLite, fsfeatureids,actfeatureids );
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Close the dB, also after an early return or a failure
            if (cbLite != null) cbLite.closeDB();
        }
    }

    /**
     * Collect the ids of the site and site activity documents currently stored.
     * @return the site ids as the first list and the site activity ids as the second list.
     */
    private static PairListData getCurrentData()
    {
        AssetManager manager = FSApplication.getContext().getAssets();

        // Create the couchbase lite interface.
        CBLite cbLite = new CBLite(new AndroidContext(FSApplication.getContext()), manager);
        List<Object> fsfeatureids = new ArrayList<Object>();
        List<Object> actfeatureids = new ArrayList<Object>();

        // Site ids come from the sites view and activity ids from allsiteacts, matching the
        // documents refresh writes.
        for(Document sitedoc : Recreation.getAllSites())
        {
            fsfeatureids.add(sitedoc.getProperty("_id"));
        }

        for(Document actdoc : Recreation.getAllSiteActs())
        {
            actfeatureids.add(actdoc.getProperty("_id"));
        }

        cbLite.closeDB();
        return new PairListData(fsfeatureids, actfeatureids);
    }

    /**
     * Figure out what data can be removed. The data is old and is tagged to be deleted in a list.
     * Delete the couchbase lite documents from the list.
     * @param listofids list of site ids we need to remove data from being rendered.
     * @param actlistofids list of site activity ids we need to remove data from being rendered.
     */
    private static void deleteData(CBLite cbLite, List<Object> listofids, List<Object> actlistofids)
    {
        // Ids are turned into strings; a null id stays null and is passed to deleteDocument
        // unchanged.
        List<String> listofinfoids = new ArrayList<>(listofids.size());
        for (Object e : listofids) {
            listofinfoids.add(e != null ? e.toString() : null);
        }

        List<String> listofactinfoids = new ArrayList<>(actlistofids.size());
        for (Object e : actlistofids) {
            listofactinfoids.add(e != null ? e.toString() : null);
        }

        for(String rm_id : listofinfoids){
            cbLite.deleteDocument(rm_id);
        }

        for(String rm_act_id : listofactinfoids){
            cbLite.deleteDocument(rm_act_id);
        }
    }

    protected static void injectObject(String[] props, JsonObject json)
    {
        // Iterate through each of the props files
        for (String prop : props) {
            // Each name is handled on its own and adds its own key to json when any of its keys
            // match.
            injectObject(prop, json);
        }
    }

    protected static void injectObject(String prop, JsonObject json)
    {
        // Each file is read from assets once per process and then served from propCache.
        Properties t = propCache.get(prop);

        if (t == null) {
            try {
                // t is assigned before load, so after a failed load it is non-null and holds only
                // what was read, usually nothing. It is not cached, so the next call tries the
                // file again.
                t = new Properties();

                // Load Properties File
                try (InputStream in = FSApplication.getContext().getAssets().open( "recarea." + prop + ".properties" )) { t.load(in); }

                // Add Properties to Cache
                propCache.put(prop, t);

            } catch (Exception e) {
                Log.d("Error", "injectObject Error opening properties file for: " + prop, e);
            }
        }

        if (t != null)
        {
            try{
                // Collect a labelled value for every property key found in the JSON object
                JsonObject json_ = new JsonObject();
                // Properties enumerates keys in hash order, not file order, so the numbering in
                // json_ follows that order.
                Enumeration<?> keys = t.propertyNames();
                int z = 0;
                boolean added = false;

                while (keys.hasMoreElements())
                {
                    String k = (String) keys.nextElement();
                    String l = t.getProperty(k);
                    String value = null;

                    // Check to see if the property exists in the JSON Object we're attempting to insert into.
                    if (json.get(k) != null) {
                        // Take a primitive directly, or the first entry of an array
                        if (json.get(k) instanceof JsonPrimitive)
                            value = json.get(k).getAsString();
                        else if (json.get(k) instanceof JsonArray) {
                            JsonArray arr = json.getAsJsonArray(k);
                            if (arr.size() > 0 && arr.get(0) instanceof JsonPrimitive && !"".equals(arr.get(0).getAsString()))
                                value = arr.get(0).getAsString();
                        }
                    }

                    if (value != null) {
                        JsonObject v = new JsonObject();
                        v.addProperty("value", value);
                        // Always use the label and not the attribute name
                        v.addProperty("label", l);
                        JsonObject n = new JsonObject();
                        n.add(k,v);
                        // Add it to the main section
                        json_.add(String.valueOf(z), n);
                        added = true;
                        z++;
                    }

                }

                // We shouldn't attempt to add computed properties if there is nothing to update.
                if (added)
                    json.add(prop, json_);

            } catch (Exception e) {
                Log.d("Error", "Error adding properties for " + prop, e);
                e.printStackTrace();
            }
        }
    }
}
