/*
 * Reads navigation menu entries from the Couchbase Lite database in GlobalVariables.dB and turns
 * them into Nav objects. Two views are built on first use: one keyed by navid for single lookups,
 * and one keyed by [parentid, order] for listing an entry's children. getChildNavs converts each
 * child document and sorts the results by order. getNavsDataWithSections groups those children
 * into Sections, expanding each "header" entry into its own children. The database must be open
 * before any of these static methods runs.
 */
package gov.weltevel.fs.nf.library.features.nav;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Reducer;
import com.couchbase.lite.View;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.features.forest.FSMapInfo;
import gov.weltevel.fs.nf.library.features.forest.Forest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serializable so a Nav can be carried as an Intent extra, as NavActivity does with "selectedNav".
 */
public class Nav implements Serializable {

    /**
     * Each field mirrors a document property of the same name, except that navType reads
     * "navtype", cidType reads "cidtype", webMapId reads "webmapid" and pkgname reads
     * "androidstore".
     */
    public String docType;
    public String navid;
    public String navType;
    public String label;
    public String site;
    public String parentid;
    public String parent;
    /**
     * convert always sets this, using 0 when the property is absent, so Navs it builds can be
     * sorted and printed. Navs built by hand leave it null.
     */
    public Integer order;
    public String view;
    public String icon;
    public String iconhex;
    public String uri;
    public String cid;
    public String cidType;
    public String webMapId;
    public String pkgname;

    /**
     * Only set when the document has a "map" property; otherwise it stays null.
     */
    public FSMapInfo map;

    /**
     * Grouping goes one level deep. For example, children A (header, order 1) and B (order 2) give
     * [Sections(A.label, children of A), Sections("", [B])]. A header found among A's children is
     * not expanded again.
     */
    public static List<Sections> getNavsDataWithSections(String navId) {

        List<Sections> result = new ArrayList<Sections>();

        for (Nav nav : Nav.getChildNavs(navId)) {
            // navType is never null here, because convert turns a missing "navtype" into "".
            if (nav.navType.equalsIgnoreCase("header")) {

                List<Nav> navs = Nav.getChildNavs(nav.navid);
                result.add(new Sections(nav.label, navs));

            } else {

                List<Nav> navs = new ArrayList<Nav>();
                navs.add(nav);
                result.add(new Sections("", navs));
            }
        }

        return result;
    }

    /**
     * Returns the first matching document converted to a Nav, or null when no entry has this
     * navid.
     */
    public static Nav getNav(String navId) {
        for (Document doc : getNavCBL(navId)) {
            return convert(navId, doc);
        }

        return null;
    }

    /**
     * Equal start and end keys restrict the range to exact matches. If several documents share the
     * navid, all of them are returned in view order.
     */
    public static List<Document> getNavCBL(String navId) {
        // Creates list to store nav data
        List<Document> result = new ArrayList<Document>();
        // Sets starting and ending key to the navid being passed in, as the view's keys are plain
        // navid strings.
        Object startKey = navId;
        Object endKey = navId;

        // Get the view to access
        Query query = Nav.createNavViewCBL().createQuery();

        query.setDescending(false);

        query.setStartKey(startKey);
        query.setEndKey(endKey);

        // Map-only means the reducer is skipped, so each row carries its document instead of a
        // total.
        query.setMapOnly(true);
        try {
            // If the query throws, the documents gathered so far are returned, which may be none.
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                result.add(row.getDocument());
            }
        } catch (CouchbaseLiteException e) {

        }


        return result;
    }

    public static List<Nav> getChildNavs(String navId) {
        List<Nav> result = new ArrayList<Nav>();

        for (Document doc : getChildNavsCBL(navId)) {
            result.add(convert(navId, doc));
        }

        // The sort is needed because the view collates keys as stored. Orders stored as strings
        // "10" and "9" come out of the view as "10" then "9", while the converted ints sort to 9
        // then 10. Collections.sort is stable, so entries with equal order keep their view order.
        Collections.sort(result, new Comparator<Nav>() {

            @Override
            public int compare(Nav nav1, Nav nav2) {

                return nav1.order.compareTo(nav2.order);
            }
        });

        return result;

    }

    public static Nav convert(String navId, Document doc) {
        String docType = (doc.getProperty("type") == null ? "nav" : (String) doc
                .getProperty("type"));
        String navid = (doc.getProperty("navid") == null ? "" : (String) doc
                .getProperty("navid"));
        String navtype = (doc.getProperty("navtype") == null ? "" : (String) doc
                .getProperty("navtype"));
        String label = (doc.getProperty("label") == null ? "" : (String) doc
                .getProperty("label"));
        String site = (doc.getProperty("site") == null ? "" : (String) doc
                .getProperty("site"));
        String parentid = (doc.getProperty("parentid") == null ? "" : (String) doc
                .getProperty("parentid"));
        String parent = (doc.getProperty("parent") == null ? "" : (String) doc
                .getProperty("parent"));

        // A cast to int from Object only succeeds for an Integer. A String such as "3" makes the
        // cast throw, and the catch then parses it to 3. A non-numeric string makes
        // Integer.valueOf throw NumberFormatException out of convert.
        int order;
        try {
            order = (doc.getProperty("order") == null ? 0 : (int) doc
                    .getProperty("order"));
        } catch (Exception e) {
            // The order may be stored as a string instead of a number
            order = Integer.valueOf(doc.getProperty("order") == null ? "0"
                    : (String) doc.getProperty("order"));
        }

        String view = (doc.getProperty("view") == null ? "" : (String) doc
                .getProperty("view"));
        String icon = (doc.getProperty("icon") == null ? "" : (String) doc
                .getProperty("icon"));
        String iconhex = (doc.getProperty("iconhex") == null ? "" : (String) doc
                .getProperty("iconhex"));
        String uri = (doc.getProperty("uri") == null ? "" : (String) doc
                .getProperty("uri"));
        String cid = (doc.getProperty("cid") == null ? "" : (String) doc
                .getProperty("cid"));
        String cidType = (doc.getProperty("cidtype") == null ? "" : (String) doc
                .getProperty("cidtype"));
        String webMapId = (doc.getProperty("webmapid") == null ? "" : (String) doc
                .getProperty("webmapid"));
        String pkgname = (doc.getProperty("androidstore") == null ? "" : (String) doc
                .getProperty("androidstore"));

        FSMapInfo map = null;
        // The property is cast to a Map and handed to Forest.convertMap.
        if (doc.getProperty("map") != null) {

            map = Forest.convertMap((Map<String, Object>) doc.getProperty("map"));
        }

        Nav nav = new Nav();

        nav.docType = docType;
        nav.navid = navid;
        nav.navType = navtype;
        nav.label = label;
        nav.site = site;
        nav.parentid = parentid;
        nav.parent = parent;
        nav.order = order;

        nav.view = view;
        nav.icon = icon;
        nav.iconhex = iconhex;
        nav.uri = uri;
        nav.cid = cid;
        nav.cidType = cidType;
        nav.webMapId = webMapId;
        nav.pkgname = pkgname;

        nav.map = map;


        return nav;

    }

    /**
     * View keys collate as null < booleans < numbers < strings < arrays < objects. The range from
     * [navId, 0] to [navId, {}] therefore covers every child whose order is a number of at least
     * 0, or a string or array. Children with a negative or missing (null) order fall outside the
     * range.
     */
    public static List<Document> getChildNavsCBL(String navId) {
        // Creates list to store nav data
        List<Document> result = new ArrayList<Document>();
        // Sets staring key to the navid being passed in.
        List<Object> startKey = Arrays.asList((Object) navId, 0);
        // Sets ending key to the navid and an empty HashMap.
        List<Object> endKey = Arrays.asList((Object) navId, new HashMap<String, Object>());

        // Get the view to access
        Query query = Nav.createChildNavsViewCBL().createQuery();

        query.setDescending(false);

        query.setStartKey(startKey);
        query.setEndKey(endKey);

        query.setMapOnly(true);
        try {
            for (Iterator<QueryRow> it = query.run(); it.hasNext(); ) {
                QueryRow row = it.next();
                result.add(row.getDocument());
            }
        } catch (CouchbaseLiteException e) {

        }

        return result;
    }

    /**
     * The map and reduce functions are set only while the view has none. Changing the map requires
     * changing the "1.0.0" version string so that Couchbase Lite rebuilds the index.
     */
    public static View createChildNavsViewCBL() {
        // This gets the view using the view name.
        View view = GlobalVariables.dB.getView("childnavs");
        if (view.getMap() == null) {

            view.setMapReduce(new Mapper() {

                @Override
                // Uses map to construct view according to queried View data.
                public void map(Map<String, Object> doc, Emitter emitter) {
                    String type = (String) doc.get("type");

                    if ("nav".equals(type)) {

                        List<Object> key = new ArrayList<Object>();
                        Object obj = doc.get("parentid");
                        // Entries without a parentid are grouped under "none", so
                        // getChildNavs("none") lists the top-level entries.
                        key.add(obj != null ? obj : "none");
                        key.add(doc.get("order"));
                        emitter.emit(key, null);
                    }
                }

            }, new Reducer() {

                @Override
                // Reduce used to total values of records.
                public Object reduce(List<Object> keys, List<Object> values,
                                     boolean rereduce) {
                    // The queries in this class set map-only mode, so this reducer does not run
                    // for them.
                    return View.totalValues(values);
                }
            }, "1.0.0");
        }
        // The index is updated on every call, so each lookup first indexes any documents changed
        // since the last one. If the update fails, the view is returned as it is.
        try {
            // Updates index of view
            view.updateIndex();
        } catch (CouchbaseLiteException e) {

        }

        return view;
    }

    public static View createNavViewCBL() {
        // This gets the view using the view name.
        View view = GlobalVariables.dB.getView("nav");
        if (view.getMap() == null) {

            view.setMapReduce(new Mapper() {

                @Override
                // Uses map to construct view according to queried View data.
                public void map(Map<String, Object> doc, Emitter emitter) {
                    String type = (String) doc.get("type");

                    if ("nav".equals(type)) {

                        // Documents without a navid are emitted under a null key, so no navid
                        // lookup matches them.
                        emitter.emit(doc.get("navid"), null);
                    }
                }

            }, new Reducer() {

                @Override
                // Reduce used to total values of records.
                public Object reduce(List<Object> keys, List<Object> values,
                                     boolean rereduce) {
                    return View.totalValues(values);
                }
            }, "1.0.0");
        }
        try {
            // Updates index of view
            view.updateIndex();
        } catch (CouchbaseLiteException e) {

        }

        return view;
    }
}
