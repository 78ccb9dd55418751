/*
 * Models featured spotlight items stored in the Couchbase Lite database held in
 * GlobalVariables.dB. createSpotlightCBLView registers a view named spotlights that indexes
 * documents of type spotlight. getSpotlightsCBL runs that view, and getSpotlights converts each
 * returned document into a Spotlight whose missing fields default to empty strings.
 */
package gov.weltevel.fs.nf.library.features.spotlight;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Reducer;
import com.couchbase.lite.View;

import gov.weltevel.fs.nf.library.GlobalVariables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Model for spotlight features.
 */
public class Spotlight implements Serializable {
    public String description;
    public String type;
    /**
     * The pager adapter lower-cases this value and passes it to the main activity's image lookup.
     */
    public String imageid;
    /**
     * Tapping the page image opens this address with a view intent, and an empty value means the
     * tap does nothing.
     */
    public String imguri;
    public String gotonav;

    /**
     * Get list of spotlights.
     */
    public static List<Spotlight> getSpotlights() {
        // Results keep the query's order, which ascends by imageid.
        List<Spotlight> spotlights = new ArrayList<Spotlight>();
        for (Document spotlight : getSpotlightsCBL()) {
            spotlights.add(convert(spotlight));
        }
        return spotlights;
    }

    // Couchbase Lite method
    public static List<Document> getSpotlightsCBL() {
        View myView = Spotlight.createSpotlightCBLView();
        Query myQuery = myView.createQuery();
        myQuery.setDescending(false);
        List<Document> spotlights = new ArrayList<Document>();
        QueryRow row;

        // Map-only mode returns each document as its own row instead of the reducer's total.
        myQuery.setMapOnly(true);
        try {
            // If run throws, the exception is caught and the empty list is returned.
            QueryEnumerator rowEnum = myQuery.run();
            while (rowEnum.hasNext()) {
                row = rowEnum.next();
                spotlights.add(row.getDocument());
            }
        } catch (CouchbaseLiteException ex) {
        }
        return spotlights;
    }

    public static View createSpotlightCBLView() {
        View spotlightView = GlobalVariables.dB.getView("spotlights");
        // The functions are registered only when the view has no map yet; a changed mapper needs a
        // new version string in setMapReduce before the index is rebuilt.
        if (spotlightView.getMap() == null) {
            Mapper myMapper = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if ("spotlight".equals(document.get("type"))) {
                        // The key is a one-element array holding imageid, so rows sort by imageid;
                        // a key lookup would have to pass that same array form, not the bare
                        // string.
                        List<Object> keyParts = new ArrayList<Object>();
                        keyParts.add(document.get("imageid"));
                        emitter.emit(keyParts, null);
                    }
                }
            };
            Reducer reduce = new Reducer() {
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return View.totalValues(values);
                }
            };
            spotlightView.setMapReduce(myMapper, reduce, "1.0.0");
        }
        try {
            // Updating the index before returning lets queries see current documents; a failure is
            // ignored and the view is still returned.
            spotlightView.updateIndex();
        } catch (CouchbaseLiteException ex) {
        }
        return spotlightView;
    }

    public static Spotlight convert(Document doc) {
        // Missing properties become empty strings and a missing type defaults to spotlight; a
        // property holding a non-string value makes the cast throw ClassCastException.
        String type = doc.getProperty("type") == null ? "spotlight" : (String) doc.getProperty("type");
        String imageid = doc.getProperty("imageid") == null ? "" : (String) doc.getProperty("imageid");
        String imguri = doc.getProperty("imguri") == null ? "" : (String) doc.getProperty("imguri");
        String description = doc.getProperty("description") == null ? "" : (String) doc.getProperty("description");
        String gotonav = doc.getProperty("gotonav") == null ? "" : (String) doc.getProperty("gotonav");

        Spotlight spotlight = new Spotlight();
        spotlight.type = type;
        spotlight.imageid = imageid;
        spotlight.imguri = imguri;
        spotlight.description = description;
        spotlight.gotonav = gotonav;

        return spotlight;
    }
}
