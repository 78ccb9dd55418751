/*
 * Plain mutable holder for one favorites row: six text fields, each read and written through its
 * own getter and setter with no checks or conversion, so any of them may hold null or an empty
 * string.
 */
package gov.weltevel.fs.nf.library.features.favorites.model;

/**
 * One row of a favorites table: id, label, docType, site, view and cid, all as text.
 */
public class Favorite {

    /**
     * Every field stays null until its setter runs, and each setter keeps the given reference as
     * is, so a null passed in comes back unchanged from the getter.
     */
    private String id;
    private String label;
    private String docType;
    private String site;
    private String view;
    private String cid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
