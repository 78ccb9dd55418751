/*
 * Models a social media link record stored in the Couchbase Lite database held in
 * GlobalVariables.dB. Reads go through a view named socialmedias, which indexes documents of type
 * socialmedia by their socialid. createSocialMediaViewCBL registers the map function once and
 * refreshes the index, and the two CBL query methods run that view. convert then copies document
 * properties into plain objects for the list getter and the single-item getter.
 */
package gov.weltevel.fs.nf.library.features.socialmedia;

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
 * The public fields are filled only by convert, which leaves none of them null.
 */
public class SocialMedia implements Serializable {
    public String docType;
    public String site;
    public String name;
    public String socialid;
    public String uri;

    public SocialMedia() {
    }

    /**
     * Returns one object per indexed document in ascending socialid order, or an empty list when
     * nothing matches or the query fails.
     */
    public static List<SocialMedia> getSocialMedias(){
        List<SocialMedia> socialMedias = new ArrayList<SocialMedia>();

        for(Document socialMedia : getSocialMediasCBL()){
            socialMedias.add(convert(socialMedia));
        }
        return socialMedias;
    }
    /**
     * Returns the object for the first document whose socialid equals id, or null when there is
     * none; any later document with the same socialid is ignored.
     */
    public static SocialMedia getSocialMedia(String id){
        SocialMedia socialMedia = null;
        for(Document item : getSocialMediaCBL(id)){
            socialMedia = convert(item);
            break;
        }
        return socialMedia;
    }
    // Couchbase Lite method
    public static List<Document> getSocialMediasCBL(){
        View myView = SocialMedia.createSocialMediaViewCBL();
        Query myQuery =  myView.createQuery();
        myQuery.setDescending(false);
        List<Document> socialMedias = new ArrayList<Document>();
        QueryRow row;

        // Map-only mode skips the reducer, so each row stands for a single document rather than a
        // summed total.
        myQuery.setMapOnly(true);
        try {
            // If run throws, the exception is caught and the empty list is returned.
            QueryEnumerator rowEnum = myQuery.run();
            while (rowEnum.hasNext()) {
                row = rowEnum.next();
                socialMedias.add(row.getDocument());
            }
        }catch (CouchbaseLiteException ex) {
        }
        return socialMedias;
    }
    // Couchbase Lite method
    public static List<Document> getSocialMediaCBL(String id){
        List<Object> myKeys = new ArrayList<Object>();
        myKeys.add(id);
        View myView = SocialMedia.createSocialMediaViewCBL();
        Query myQuery =  myView.createQuery();
        myQuery.setDescending(false);
        // Restricting the keys to [id] returns only rows whose emitted socialid equals id exactly.
        myQuery.setKeys(myKeys);
        List<Document> socialMedias = new ArrayList<Document>();
        QueryRow row;

        myQuery.setMapOnly(true);
        try {
            QueryEnumerator rowEnum = myQuery.run();
            while (rowEnum.hasNext()) {
                row = rowEnum.next();
                socialMedias.add(row.getDocument());
            }
        }catch (CouchbaseLiteException ex) {
        }
        return socialMedias;
    }
    public static View createSocialMediaViewCBL(){
        View view = GlobalVariables.dB.getView("socialmedias");
        // The map is set only when the view has none yet, so registration happens once per view; a
        // changed mapper needs a new version string in setMapReduce before the index is rebuilt.
        if (view.getMap() == null) {
            Mapper map = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    // Documents of any other type stay out of the index, and the emitted value is
                    // null because callers read only the document.
                    if("socialmedia".equals(document.get("type"))){
                        emitter.emit(document.get("socialid"), null);
                    }

                }
            };
            Reducer reduce = new Reducer() {
                @Override
                public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
                    // The reducer runs only for queries that are not map-only, and both queries
                    // here set map-only.
                    return View.totalValues(values);
                }
            };
            view.setMapReduce(map, reduce, "1.0.0");
        }
        try {
            // Updating the index before returning lets queries see current documents; a failure is
            // ignored and the view is still returned.
            view.updateIndex();
        }catch (CouchbaseLiteException ex) {
        }
        return view;
    }
    public static SocialMedia convert(Document doc){
        // Missing properties become empty strings and a missing type defaults to socialmedia; a
        // property holding a non-string value makes the cast throw ClassCastException.
        String docType = doc.getProperty("type") == null ? "socialmedia" : (String) doc.getProperty("type");
        String id = doc.getProperty("socialid") == null ? "" : (String) doc.getProperty("socialid");
        String site = doc.getProperty("site") == null ? "" : (String) doc.getProperty("site");
        String name = doc.getProperty("name") == null ? "" : (String) doc.getProperty("name");
        String uri = doc.getProperty("uri") == null ? "" : (String) doc.getProperty("uri");

        SocialMedia socialMedia = new SocialMedia();
        socialMedia.docType = docType;
        socialMedia.socialid = id;
        socialMedia.site = site;
        socialMedia.name = name;
        socialMedia.uri = uri;

        return socialMedia;
    }
}
