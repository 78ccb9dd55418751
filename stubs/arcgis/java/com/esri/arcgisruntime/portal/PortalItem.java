// Stand-in for the ArcGIS Runtime's PortalItem: loads a web-map item from the file
// <webmaps>/<itemId>.json instead of from the portal; no server is called.
//
// <webmaps> is the system property arcgis.webmaps, else "stubs/webmaps" relative to the working
// directory. The file holds one JSON object:
//
// {
//   "access": "public",                     // public | organization | shared | private
//   "spatialReference": {"wkid": 3857},     // optional, 3857 when absent
//   "initialExtent": {"xmin": .., "ymin": .., "xmax": .., "ymax": ..},   // optional, map units
//   "operationalLayers": [
//     {
//       "title": "Recreation Opportunities",   // the layer's name
//       "features": [
//         {"attributes": {"RECAREANAME": "Bear Lake", "RECAREAID": 1234},
//          "geometry": {"x": .., "y": ..}},                              // a point, or
//         {"attributes": {"FORESTNAME": "..."},
//          "geometry": {"rings": [[[x, y], [x, y], ...], ...]}}          // a polygon
//       ]
//     }
//   ]
// }
//
// Every layer becomes a FeatureLayer over a ServiceFeatureTable. Coordinates are in map units
// (metres for 3857). Without "initialExtent" the map opens on the extent of all features.
package com.esri.arcgisruntime.portal;

import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.Loadable;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * An item of a portal, known by its id. As the portal is opened without signing in, only a
 * public item loads; any other fails to load, though its access can still be read.
 */
public class PortalItem extends Loadable {

    /**
     * Who may see the item.
     */
    public enum Access {
        PUBLIC,
        ORGANIZATION,
        SHARED,
        PRIVATE
    }

    private final Portal mPortal;
    private final String mItemId;
    private Access mAccess;
    private JSONObject mWebMap;

    public PortalItem(Portal portal, String itemId) {
        mPortal = portal;
        mItemId = itemId;
    }

    /**
     * The item's access as its file gives it (private when the file omits it), or null when the
     * file could not be read.
     */
    public Access getAccess() {
        return mAccess;
    }

    /**
     * The item's web map: the file's JSON object, or null until the item has loaded.
     */
    public JSONObject getWebMap() {
        return getLoadStatus() == LoadStatus.LOADED ? mWebMap : null;
    }

    @Override
    protected void onLoad() throws Exception {
        if (mItemId == null || mItemId.isEmpty()) {
            throw new IllegalArgumentException("No portal item id");
        }
        File folder = new File(System.getProperty("arcgis.webmaps", "stubs/webmaps"));
        File file = new File(folder, mItemId + ".json");
        if (!file.isFile()) {
            throw new FileNotFoundException("Portal item " + mItemId + " not found: no " + file);
        }
        mWebMap = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        mAccess = Access.valueOf(mWebMap.optString("access", "private").toUpperCase(Locale.ROOT));
        if (mAccess != Access.PUBLIC) {
            throw new SecurityException("Portal item " + mItemId + " is " + mAccess
                    + " and the portal is not signed in");
        }
    }
}
