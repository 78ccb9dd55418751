/*
 * Serializable holder for the map settings that Forest.convertMap fills: a web map id plus layer
 * and field names.
 */
package gov.weltevel.fs.nf.library.features.forest;

import java.io.Serializable;

public class FSMapInfo implements Serializable {
    public String webmapid;
    public String forestlayer;
    public String statelayer;
    public String reclayer;
    public String recfieldname;
    public String forestfieldname;
    public String statefieldname;

}
