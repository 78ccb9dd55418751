/*
 * Loads gallery image documents from the local Couchbase Lite database and converts them into
 * Gallery objects. Two views index documents typed "gallery": "gallery" is keyed by a one-element
 * list holding imgid, and "galleryimagies" by one holding galleryid. Each query method builds or
 * reuses a view, refreshes its index, and returns matching documents in ascending key order, with
 * query errors giving an empty list. getGallery joins the galleryid lookup to convert and is what
 * GalleryActivity calls.
 */
package gov.weltevel.fs.nf.library.features.gallery;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gallery implements Serializable {

    public String docType;
    public String imgId;
    public String thumbnailURI;
    public String imgURI;
    public String caption;
    public String offline;

    /**
     * Returns one converted Gallery per image document whose galleryid equals cid; the list is
     * empty when none match.
     */
    public static List<Gallery> getGallery(String cid){
        List<Gallery> gallery = new ArrayList<>();
        for (Document d : getGalleryImagiesCBL(cid)) {
            gallery.add(convert(d));
        }
        return gallery;
    }

    /**
     * A missing type becomes "gallery" and every other missing string becomes "". offline keeps
     * whatever flag text is stored; GalleryActivity compares it with "Y".
     */
    public static Gallery convert(Document doc) {
        String docType;
        String imgId;
        String thumbnailURI;
        String imgURI;
        String caption;
        String offline;

        docType = doc.getProperty("type") == null ? "gallery": (String) doc.getProperty("type");
        imgId = doc.getProperty("imgid") == null ? "" : (String) doc.getProperty("imgid");
        thumbnailURI = doc.getProperty("thumbnailuri") == null ? "" : (String) doc.getProperty("thumbnailuri");
        imgURI = doc.getProperty("imguri") == null ? "" : (String) doc.getProperty("imguri");
        caption = doc.getProperty("caption") == null ? "" : (String) doc.getProperty("caption");
        offline = doc.getProperty("offline") == null ? "" : (String) doc.getProperty("offline");

        Gallery gallery = new Gallery();
        gallery.docType = docType;
        gallery.imgId = imgId;
        gallery.thumbnailURI = thumbnailURI;
        gallery.imgURI = imgURI;
        gallery.caption = caption;
        gallery.offline = offline;

        return gallery;
    }

    /**
     * Returns every gallery document, ordered by imgid, with no key range.
     */
    public static List<Document> getGalleryCBL() {
        Query query = createGalleryViewCBL().createQuery();
        query.setDescending(false);
        List<Document> gallery = new ArrayList<>();
        query.setMapOnly(true);
        try {
            QueryEnumerator result = query.run();
            while (result.hasNext()) {
                QueryRow row = result.next();
                gallery.add(row.getDocument());
            }
        } catch (CouchbaseLiteException ignore) {
        }
        return gallery;
    }

    public static List<Document> getGalleryCBL(String cid){

        // The range from [cid] to [cid, {}] selects keys whose first element is cid, because an
        // object sorts after all other values in view collation. With cid "a7", the key ["a7"]
        // matches while ["a8"] does not. This method filters on imgid.
        List startKeyList = Arrays.asList((Object) cid);
        List endKeyList = Arrays.asList((Object) cid, new HashMap<>());

        Query query = createGalleryViewCBL().createQuery();
        query.setDescending(false);
        query.setStartKey(startKeyList);
        query.setEndKey(endKeyList);
        List<Document> gallery = new ArrayList<>();
        query.setMapOnly(true);

        try {
            QueryEnumerator result = query.run();
            while (result.hasNext()) {
                QueryRow row = result.next();
                gallery.add(row.getDocument());
            }
        } catch (CouchbaseLiteException ignore) {
        }
        return gallery;
    }

    /**
     * Same range technique on the galleryid view. For example, galleryId "g1" returns every image
     * document whose galleryid is "g1", ordered by that key.
     */
    public static List<Document> getGalleryImagiesCBL(String galleryId){

        List startKeyList = Arrays.asList((Object) galleryId);
        List endKeyList = Arrays.asList((Object) galleryId, new HashMap<>());

        Query query = createGalleryImagiesViewCBL().createQuery();
        query.setDescending(false);
        query.setStartKey(startKeyList);
        query.setEndKey(endKeyList);
        List<Document> gallery = new ArrayList<>();
        query.setMapOnly(true);

        try {
            QueryEnumerator result = query.run();
            while (result.hasNext()) {
                QueryRow row = result.next();
                gallery.add(row.getDocument());
            }
        } catch (CouchbaseLiteException ignore) {
        }
        return gallery;
    }

    /**
     * Creates the "gallery" view keyed by [imgid] the first time it has no map; later calls only
     * refresh the index, and indexing errors are ignored.
     */
    public static com.couchbase.lite.View createGalleryViewCBL() {
        com.couchbase.lite.View gallery = GlobalVariables.dB.getView("gallery");
        if (gallery.getMap() == null) {
            Mapper map = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if ("gallery".equals(document.get("type"))) {
                        // The key is a list, even with one element, so the callers' [id] to [id,
                        // {}] ranges can match it.
                        List key = new ArrayList();
                        key.add(document.get("imgid"));
                        emitter.emit(key, null);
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
            gallery.setMapReduce(map, reduce, "1.0.0");
        }

        try {
            gallery.updateIndex();
        } catch (CouchbaseLiteException e) {

        }
        return gallery;
    }

    /**
     * Same as createGalleryViewCBL, but keyed by [galleryid] under the view name "galleryimagies".
     */
    public static com.couchbase.lite.View createGalleryImagiesViewCBL() {
        com.couchbase.lite.View gallery = GlobalVariables.dB.getView("galleryimagies");
        if (gallery.getMap() == null) {
            Mapper map = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if ("gallery".equals(document.get("type"))) {
                        List key = new ArrayList();
                        key.add(document.get("galleryid"));
                        emitter.emit(key, null);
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
            gallery.setMapReduce(map, reduce, "1.0.0");
        }

        try {
            gallery.updateIndex();
        } catch (CouchbaseLiteException e) {

        }
        return gallery;
    }
}
