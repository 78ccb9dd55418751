/*
 * Models a weather location stored as a Couchbase Lite document and keeps its current conditions
 * up to date. Documents of type "weather" are indexed by two views: one keyed by wid alone and one
 * keyed by [wid, order]. The lookup methods query these views and turn each document into a
 * Weather through convert. refreshData downloads current observations from forecast.weather.gov
 * for the item's lat and lon, returns an updated copy and rewrites the stored document under the
 * same id. The views read the shared GlobalVariables.dB, while refreshData opens its own
 * connection to GlobalVariables.currentdBName.
 */
package gov.weltevel.fs.nf.library.features.weather;

import android.content.res.AssetManager;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Reducer;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.helper.CBLite;
import gov.weltevel.fs.nf.library.helper.DataManager;
import gov.weltevel.fs.nf.library.helper.FSApplication;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Weather implements Serializable {

    /**
     * docid is the Couchbase document id, not a stored property; refreshData uses it to address
     * the document it rewrites.
     */
    public String docid;
    public String type;
    public String wid;
    /**
     * lon is stored under the document key "long", both when convert reads it and when refreshData
     * writes it.
     */
    public String lon;
    public String lat;
    public String label;
    public String imguri;
    public String gotonav;
    public String uri;
    public String temp;
    public String tempdesc;
    public String icon;
    public String lastupdatedtime;
    /**
     * Sets the list position in getWeathers; convert always fills it, with 0 when the property is
     * missing.
     */
    public Integer order;

    /**
     * Loads every weather document through the "weathers" view and sorts the items by order,
     * ascending. The view already returns rows by wid and Collections.sort is stable, so items
     * with equal order stay in wid order: for example a:2, b:1, c:1 becomes b, c, a.
     */
    public static List<Weather> getWeathers() {
        List<Weather> weathers = new ArrayList<Weather>();
        List<Document> weatherDocs = getWeathersCBL();
        for(Document d : weatherDocs) {
            Weather weather = convert(d);
            weathers.add(weather);
        }
        Collections.sort(weathers, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // Items built by convert always carry an order, so compareTo never receives null
                // here.
                return ((Weather)lhs).order.compareTo(((Weather)rhs).order);
            }

        });
        return weathers;
    }

    /**
     * Returns null when the download gives nothing, when the service reports success as false, or
     * when any parsing or database step throws. Otherwise it returns a new Weather that keeps
     * item's identity fields and takes the four current-observation values.
     */
    public static Weather refreshData(Weather item) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("lat", item.lat);
        params.put("lon", item.lon);
        params.put("FcstType", "json");

        // The query carries the item's latitude and longitude and asks for JSON output.
        String url = DataManager.createURI("https", "forecast.weather.gov", "MapClick.php", params).toString();
        String jsonString = DataManager.download(url);

        if(jsonString != null)
        {
            try {
                GsonBuilder gsonb = new GsonBuilder();
                // The registered deserializer hands each JsonElement back unchanged, so fromJson
                // yields the raw parse tree.
                gsonb.registerTypeAdapter(JsonElement.class, new JsonDeserializer<JsonElement>() {
                    public JsonElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        return json;
                    }
                });
                Gson gson = gsonb.create();
                JsonElement element = gson.fromJson(jsonString, JsonElement.class);
                JsonObject jsonObj = element.getAsJsonObject();
                // The object is written back to a string and parsed again with JsonParser, which
                // gives js the same content as jsonObj.
                String string = String.valueOf(jsonObj.getAsJsonObject());
                JsonObject js = (JsonObject) new JsonParser().parse(string);

                // A success flag set to false means the forecast request failed.
                JsonPrimitive success = js.getAsJsonPrimitive("success");
                if(success != null && !(success.getAsBoolean()))
                {
                    return null;
                }
                // A missing currentobservation object or a missing field throws in the lines below
                // and ends in the catch, which returns null.
                JsonObject jsonCurObs = js.getAsJsonObject("currentobservation");

                String curObsTemp = jsonCurObs.get("Temp").getAsString();
                String curObsTempDesc = jsonCurObs.get("Weather").getAsString();
                String newIcon = jsonCurObs.get("Weatherimage").getAsString();
                String newUpdatedTime = jsonCurObs.get("Date").getAsString();

                Weather newWeather = new Weather();
                newWeather.docid = item.docid;
                newWeather.type = item.type;
                newWeather.wid = item.wid;
                newWeather.lon = item.lon;
                newWeather.lat = item.lat;
                newWeather.label = item.label;
                newWeather.imguri = item.imguri;
                newWeather.gotonav = item.gotonav;
                newWeather.uri = item.uri;
                newWeather.temp = curObsTemp;
                newWeather.tempdesc = curObsTempDesc;
                newWeather.icon = newIcon;
                newWeather.lastupdatedtime = newUpdatedTime;
                newWeather.order = item.order;

                // The stored form holds every field except docid, which is the document id itself;
                // lon goes under "long" so that convert reads it back.
                JsonObject newDoc = new JsonObject();
                newDoc.addProperty("type", newWeather.type);
                newDoc.addProperty("wid", newWeather.wid);
                newDoc.addProperty("long", newWeather.lon);
                newDoc.addProperty("lat", newWeather.lat);
                newDoc.addProperty("label", newWeather.label);
                newDoc.addProperty("imguri", newWeather.imguri);
                newDoc.addProperty("gotonav", newWeather.gotonav);
                newDoc.addProperty("uri", newWeather.uri);
                newDoc.addProperty("temp", newWeather.temp);
                newDoc.addProperty("tempdesc", newWeather.tempdesc);
                newDoc.addProperty("icon", newWeather.icon);
                newDoc.addProperty("lastupdatedtime", newWeather.lastupdatedtime);
                newDoc.addProperty("order", newWeather.order);
                AssetManager am = FSApplication.getContext().getAssets();
                // A separate CBLite connection is built on the application context here, rather
                // than using GlobalVariables.dB.
                CBLite cBLite = new CBLite(new AndroidContext(FSApplication.getContext()), am);
                cBLite.openDatabase(GlobalVariables.currentdBName);
                // deleteDocument and then updateDocument are both called with the same docid, and
                // the connection is closed before the refreshed item is returned.
                cBLite.deleteDocument(newWeather.docid);
                cBLite.updateDocument(newDoc, newWeather.docid);
                cBLite.closeDB();
                return newWeather;
            }
            catch(Exception Ex) {
                // Any failure in parsing or in the database steps is logged at debug level and
                // reported as null.
                Log.d("DEBUG message", "json error: "+Ex.getLocalizedMessage());
                return null;
            }

        }
        return null;
    }

    /**
     * Queries the "weathers" view in ascending key order with the reducer off, so the rows are the
     * mapped documents, ordered by wid and then by order. If run throws, the list stays empty.
     */
    public static List<Document> getWeathersCBL(){
        //create the weathers view with its map and reduce functions:
        View view = createWeatherCBLView();

        //run the query to get rows returned
        List<Integer> optionsFirst = Arrays.asList(0);
        List<HashMap> optionsEnd = Arrays.asList(new HashMap());
        Query query = view.createQuery();
        query.setDescending(false);

        List<Document> rows = new ArrayList();
        query.setMapOnly(true);
        QueryEnumerator result = null;
        try{
            result = query.run();

            // The enumerator is both the iterator and the loop condition; the full document of
            // each row is kept.
            for(Iterator<QueryRow> it = result;  result.hasNext();){
                QueryRow row = it.next();
                rows.add(row.getDocument());
            }
        }catch (CouchbaseLiteException e) {}
        return rows;
    }

    /**
     * Documents from the "weather" view whose key is wid, the plain string that the view emits. A
     * query error gives an empty list.
     */
    public static List<Document> getWeatherCBL(String wid){
        String startKey = wid;
        String endKey = wid;
        Query query = createWeatherViewCBL().createQuery();
        query.setDescending(false);
        query.setStartKey(startKey);
        query.setEndKey(endKey);
        List<Document> rows = new ArrayList();
        query.setMapOnly(true);
        QueryEnumerator result = null;
        try {
            result = query.run();

            for (Iterator<QueryRow> it = result; result.hasNext();) {
                QueryRow row = it.next();
                rows.add(row.getDocument());
            }
        }catch (CouchbaseLiteException e) {}
        return rows;
    }

    /**
     * Returns the first document for the wid as a Weather, or null when the view has no match.
     */
    public static Weather getWeather(String id){
        for(Document doc : getWeatherCBL(id)){
            return convert(doc);
        }
        return null;
    }

    //Create the weather view, keyed by wid
    public static View createWeatherViewCBL() {
        //given the view name-- we will create the view
        View view = GlobalVariables.dB.getView("weather");

        // The map and reducer are set only while the view has no map, so later calls reuse the
        // existing definition.
        if (view.getMap() == null) {
            //then the view has not yet been created
            //set the map and reduce functions:
            Mapper map = new Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    // Only documents whose type is "weather" are indexed; the emitted key is the
                    // raw wid value and the value is null.
                    String objectType = (String) document.get("type");
                    if ("weather".equals(objectType)) {
                        Object key = document.get("wid");
                        emitter.emit(key, null);
                    }
                }
            };

            // View.totalValues sums the emitted values; the queries in this class set map-only, so
            // they never run this reducer.
            Reducer reducer = new Reducer() {
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return View.totalValues(values);
                }
            };
            // Couchbase Lite compares this version with the one its index was built with, so a
            // changed map function needs a new version string before the stored index is rebuilt.
            String version = "1.0.0";
            view.setMapReduce(map, reducer, version);
        }

        // Run every time to make sure the index is up to date.
        try {
            // An indexing error is ignored and the view is still returned.
            view.updateIndex();
        } catch(CouchbaseLiteException e){

        }

        return view;
    }

    public static View createWeatherCBLView() {
        //given the view name-- we will create the view
        View view = GlobalVariables.dB.getView("weathers");

        if (view.getMap() == null) {
            //then the view has not yet been created
            //set the map and reduce functions:
            Mapper map = new Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    String objectType = (String) document.get("type");
                    if ("weather".equals(objectType)) {
                        // The composite key [wid, order] sorts rows by wid first and by order only
                        // among equal wids.
                        List<Object> keys = new ArrayList<>();
                        keys.add(document.get("wid"));
                        keys.add(document.get("order"));
                        emitter.emit(keys, null);
                    }
                }
            };

            Reducer reducer = new Reducer() {
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return View.totalValues(values);
                }
            };
            String version = "1.0.0";
            view.setMapReduce(map, reducer, version);
        }

        // Run every time to make sure the index is up to date.
        try {
            view.updateIndex();
        } catch(CouchbaseLiteException e){

        }

        return view;
    }

    public static Weather convert(Document doc) {

        // Each missing string property becomes an empty string except type, which defaults to
        // "weather", so no field of the result is null.
        String docid = (doc.getId() == null) ? "" : doc.getId();
        String type = (doc.getProperty("type") == null) ? "weather" : (String) doc.getProperty("type");
        String wid = (doc.getProperty("wid") == null) ? "" : (String) doc.getProperty("wid");
        String lon = (doc.getProperty("long") == null) ? "" : (String) doc.getProperty("long");
        String lat = (doc.getProperty("lat") == null) ? "" : (String) doc.getProperty("lat");
        String label = (doc.getProperty("label") == null) ? "" : (String) doc.getProperty("label");
        String imguri = (doc.getProperty("imguri") == null) ? "" : (String) doc.getProperty("imguri");
        String gotonav = (doc.getProperty("gotonav") == null) ? "" : (String) doc.getProperty("gotonav");
        String uri = (doc.getProperty("uri") == null) ? "" : (String) doc.getProperty("uri");
        String temp = (doc.getProperty("temp") == null) ? "" : (String) doc.getProperty("temp");
        String tempdesc = (doc.getProperty("tempdesc") == null) ? "" : (String) doc.getProperty("tempdesc");
        String icon = (doc.getProperty("icon") == null) ? "" : (String) doc.getProperty("icon");
        String lastupdatedtime = "";
        if(doc.getProperty("lastupdatedtime") != null) {
            lastupdatedtime = (String) doc.getProperty("lastupdatedtime");
        }

        // Order may be stored either as an int or as a string.
        int order;
        try {
            // The (int) cast succeeds when order is stored as a number. A string such as "3" makes
            // the cast throw ClassCastException, and the catch parses it to 3. A non-numeric
            // string makes Integer.valueOf throw out of convert.
            order = (doc.getProperty("order") == null) ? 0 : (int) doc.getProperty("order");
        } catch(Exception ex) {
            order = Integer.valueOf((doc.getProperty("order") == null) ? "0" : (String) doc.getProperty("order"));
        }

        Weather weather = new Weather();
        weather.docid = docid;
        weather.type = type;
        weather.wid = wid;
        weather.lon = lon;
        weather.lat = lat;
        weather.label = label;
        weather.imguri = imguri;
        weather.gotonav = gotonav;
        weather.uri = uri;
        weather.temp = temp;
        weather.tempdesc = tempdesc;
        weather.icon = icon;
        weather.lastupdatedtime = lastupdatedtime;
        weather.order = order;
        return weather;
    }
}
