/*
 * Reads forest configuration documents from the shared local Couchbase Lite database and turns
 * them into Forest objects with nested Share, Contact and FSMapInfo values. Each lookup gets or
 * builds a view, refreshes its index, runs a map-only ascending query, and passes each row's
 * document through convert. getForest uses the "forest" view over documents typed "config".
 * getForestsByState and getForestByName both go through getForests and the "forests" view over
 * documents typed "forest-config". GlobalVariables.dB must be open before any call, and query
 * errors are swallowed, so failures show up as null or empty results.
 */
package gov.weltevel.fs.nf.library.features.forest;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Reducer;

import gov.weltevel.fs.nf.library.GlobalVariables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable together with its nested Share, Contact and FSMapInfo fields, so a whole Forest
 * graph can be serialized.
 */
public class Forest implements Serializable {

    public String name;
    public String site;
    public String type;
    public String pic;
    public String latitude;
    public String longitude;
    public String alt;
    public String states;
    public String show;
    public String portalsite;
    public Share share;
    public Contact contact;
    public FSMapInfo map;
    /**
     * Set to 0 by convert when the document has no build number.
     */
    public Integer dBbuildnumber;

    /**
     * Returns the "config" document with the lowest site key, or null when the view yields no rows
     * or the query fails.
     */
    public static Forest getForest(){
        Document doc = getForestCBL();
        return doc == null ? null : convert(doc);
    }

    private static Document getForestCBL() {
        Query query = createForestViewCBL().createQuery();
        query.setDescending(false);
        List<Document> forest = new ArrayList<>();
        // Map-only, so rows come straight from the mapper output rather than the reducer's total.
        query.setMapOnly(true);
        try {
            QueryEnumerator result = query.run();
            // Only the first row is used; any further config documents are ignored.
            if (result.hasNext()) {
                QueryRow row = result.next();
                return row.getDocument();
            }
        } catch (CouchbaseLiteException ignore) {
        }
        // Reached when there are no rows or the query threw, and getForest reports both as no
        // forest.
        return null;
    }

    /**
     * Returns the "forest" view. It registers map and reduce functions only when the view has no
     * map yet, then brings the index up to date.
     */
    private static com.couchbase.lite.View createForestViewCBL() {
        com.couchbase.lite.View forest = GlobalVariables.dB.getView("forest");
        if (forest.getMap() == null) {
            Mapper map = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    // Only documents typed "config" are indexed, keyed by their site value with no
                    // emitted value; that key sets the query order.
                    if ("config".equals(document.get("type"))) {
                        emitter.emit(document.get("site"), null);
                    }
                }
            };
            Reducer reduce = new Reducer() {
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };
            // The last param is the version, changing this will
            // regenerate all index
            forest.setMapReduce(map, reduce, "1.0.0");
        }

        try {
            // An indexing error is ignored here, and the view is still returned for querying.
            forest.updateIndex();
        } catch (CouchbaseLiteException e) {

        }
        return forest;
    }

    /**
     * Copies each property into a new Forest. A missing string becomes "", and type becomes
     * "config", so those fields are never null; share, contact and map stay null when absent. A
     * present property of an unexpected type throws ClassCastException, except as handled for
     * dBbuildnumber.
     */
    private static Forest convert(Document doc) {
        String type;
        String name;
        String site;
        String longitude;
        String latitude;
        String pic;
        String alt;
        String states;
        Integer dBbuildnumber = 0;
        String show;
        String portalsite;
        String icon;
        Share share;
        Contact contact;
        FSMapInfo map;

        type = doc.getProperty("type") == null ? "config": (String) doc.getProperty("type");
        name = doc.getProperty("name") == null ? "" : (String) doc.getProperty("name");
        site = doc.getProperty("site") == null ? "" : (String) doc.getProperty("site");
        longitude = doc.getProperty("longitude") == null ? "" : (String) doc.getProperty("longitude");
        latitude = doc.getProperty("latitude") == null ? "" : (String) doc.getProperty("latitude");
        pic = doc.getProperty("pic") == null ? "" : (String) doc.getProperty("pic");
        alt = doc.getProperty("alt") == null ? "" : (String) doc.getProperty("alt");
        states = doc.getProperty("states") == null ? "" : (String) doc.getProperty("states");

        try {
            // The build number may be stored as a number or as text. An Integer is used directly;
            // if that cast fails, the value is cast to String and parsed, so "42" becomes 42. A
            // value that is neither an Integer nor a numeric String throws from the catch block.
            dBbuildnumber = doc.getProperty("dBbuildnumber") == null ? 0 : (Integer) doc.getProperty("dBbuildnumber");
        } catch(Exception e) {
            dBbuildnumber = Integer.valueOf(doc.getProperty("dBbuildnumber") == null ? "0": (String) doc.getProperty("dBbuildnumber"));
        }

        show = doc.getProperty("show") == null ? "" : (String) doc.getProperty("show");
        portalsite = doc.getProperty("portalsite") == null ? "" : (String) doc.getProperty("portalsite");
        icon = doc.getProperty("icon") == null ? "" : (String) doc.getProperty("icon");
        // Nested objects arrive as maps and go to the matching converters; the unchecked casts
        // assume these properties hold JSON objects.
        share = doc.getProperty("share") == null ? null : convert((Map<String, Object>) doc.getProperty("share"));
        contact = doc.getProperty("contact") == null ? null : convertContact((Map<String, Object>) doc.getProperty("contact"));
        map = doc.getProperty("map") == null ? null : convertMap((Map<String, Object>) doc.getProperty("map"));
        Forest forest = new Forest();
        forest.name = name;
        forest.site = site;
        forest.type = type;
        forest.pic = pic;
        forest.latitude = latitude;
        forest.longitude = longitude;
        forest.alt = alt;
        forest.states = states;
        forest.show = show;
        forest.portalsite = portalsite;
        forest.share = share;
        forest.contact = contact;
        forest.dBbuildnumber = dBbuildnumber;
        forest.map = map;

        return forest;
    }

    /**
     * Builds FSMapInfo from the map-settings object. A missing webmapid becomes "", and each
     * missing layer or field name gets a fixed default. For example, a map holding only webmapid
     * "abc" yields "abc" with all six names defaulted.
     */
    public static FSMapInfo convertMap(Map<String, Object> map) {

        String webmapid = map.get("webmapid") == null ? "" : (String) map.get("webmapid");
        String forestlayer = map.get("forestlayer") == null ? "National Forest Boundary" : (String) map.get("forestlayer");
        String statelayer = map.get("statelayer") == null ? "State Boundary" : (String) map.get("statelayer");
        String reclayer = map.get("reclayer") == null ? "Recreation Opportunities" : (String) map.get("reclayer");
        String recfieldname = map.get("recfieldname") == null ? "RECAREANAME" : (String) map.get("recfieldname");
        String forestfieldname = map.get("forestfieldname") == null ? "FORESTNAME" : (String) map.get("forestfieldname");
        String statefieldname = map.get("statefieldname") == null ? "STATE_NAME" : (String) map.get("statefieldname");

        FSMapInfo fs = new FSMapInfo();
        fs.webmapid = webmapid;
        fs.forestlayer = forestlayer;
        fs.statelayer = statelayer;
        fs.reclayer = reclayer;
        fs.forestfieldname = forestfieldname;
        fs.statefieldname = statefieldname;
        fs.recfieldname = recfieldname;

        return fs;
    }

    /**
     * Builds a Share from the nested share map. Missing info, pic and subject become "", while a
     * missing link takes its fixed default.
     */
    private static Share convert(Map<String, Object> map) {
        String info;
        String link;
        String pic;
        String subject;

        info = map.get("info") == null ? "" : (String) map.get("info");
        link = map.get("link") == null ? "config" : (String) map.get("link");
        pic = map.get("pic") == null ? "" : (String) map.get("pic");
        subject = map.get("subject") == null ? "" : (String) map.get("subject");

        Share share = new Share();
        share.info = info;
        share.link = link;
        share.pic = pic;
        share.subject = subject;

        return share;
    }

    /**
     * Builds a Contact. A present address must be a list of strings and is copied into an array of
     * the same size; a missing address leaves a one-element array holding "", so the field is
     * never null.
     */
    private static Contact convertContact(Map<String, Object> map) {
        String [] address = {""};
        String phone;
        String email;
        String web;

        if (map.get("address") != null ) {
            List<String> addrList = (List<String>) map.get("address");
            address = addrList.toArray(new String[addrList.size()]);
        }
        phone = map.get("phone") == null ? "" : (String) map.get(("phone"));
        email = map.get("email") == null ? "" : (String) map.get(("email"));
        web = map.get("web") == null ? "" : (String) map.get(("web"));

        Contact contact = new Contact();
        contact.address = address;
        contact.phone = phone;
        contact.email = email;
        contact.web = web;

        return contact;
    }

    /**
     * Groups all forest-config documents by their states string, keeping view order within each
     * group. For example, forests with states "CO", "CO" and "WY" give {"CO": [a, b], "WY": [c]}.
     * A forest without states lands under "", a multi-state string stays one key as written, and
     * the HashMap keeps no order among states.
     */
    public static Map<String, List<Forest>> getForestsByState(){
        Map<String, List<Forest>> forestsByState = new HashMap<>();
        for (Forest f : getForests()){
            List<Forest> fList = new ArrayList<>();
            // A fresh list is made each pass but replaced by the existing group once that state
            // has been seen, so put only re-stores the same list.
            List<Forest> existingF = forestsByState.get(f.states);
            if( existingF != null)
                fList = existingF;
            fList.add(f);
            forestsByState.put(f.states, fList);
        }
        return forestsByState;
    }

    /**
     * Converts every row of the forests view; an empty or failed query yields an empty list.
     */
    private static List<Forest> getForests() {
        List<Document> allForests = getForestsCBL();
        List<Forest> forests = new ArrayList<>();

        for(Document d : allForests)
            forests.add(convert(d));

        return forests;
    }
    private static List<Document> getForestsCBL() {
        Query query = createForestsViewCBL().createQuery();
        query.setDescending(false);
        List<Document> forests = new ArrayList<>();
        query.setMapOnly(true);
        try {
            QueryEnumerator result = query.run();
            // Every row is kept, in ascending site order.
            while (result.hasNext()) {
                QueryRow row = result.next();
                forests.add(row.getDocument());
            }
        } catch (CouchbaseLiteException ignore) {
        }
        return forests;
    }

    /**
     * Same pattern as createForestViewCBL, but over documents typed "forest-config" under the view
     * name "forests", so the two views are separate indexes.
     */
    private static com.couchbase.lite.View createForestsViewCBL() {
        com.couchbase.lite.View forests = GlobalVariables.dB.getView("forests");
        if (forests.getMap() == null) {
            Mapper map = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if ("forest-config".equals(document.get("type"))) {
                        emitter.emit(document.get("site"), null);
                    }
                }
            };
            Reducer reduce = new Reducer() {
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    return com.couchbase.lite.View.totalValues(values);
                }
            };
            // The last param is the version, changing this will
            // regenerate all index
            forests.setMapReduce(map, reduce, "1.0.0");
        }

        try {
            forests.updateIndex();
        } catch (CouchbaseLiteException e) {

        }
        return forests;
    }

    /**
     * Re-queries and converts every forest on each call, then returns the first whose name matches
     * ignoring case, in site order. Names are never null because convert defaults them to "", so a
     * null or unmatched forestName returns null.
     */
    public static Forest getForestByName(String forestName){
        for(Forest f : getForests())
            if(f.name.equalsIgnoreCase(forestName))
                return f;
        return null;
    }
}
