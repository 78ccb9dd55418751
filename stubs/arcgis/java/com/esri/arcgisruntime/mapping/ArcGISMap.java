// Stand-in for the ArcGIS Runtime's ArcGISMap: a map built from a portal item's web map (see
// PortalItem for the file format): its spatial reference, initial viewpoint and operational
// feature layers; no rendering.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.Loadable;
import com.esri.arcgisruntime.portal.PortalItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A web map. Loading loads its portal item first and fails with the item's error.
 */
public class ArcGISMap extends Loadable {

    private final PortalItem mPortalItem;
    private final List<Layer> mOperationalLayers = new ArrayList<Layer>();
    private SpatialReference mSpatialReference;
    private Viewpoint mInitialViewpoint;
    private Basemap mBasemap;

    public ArcGISMap(PortalItem portalItem) {
        mPortalItem = portalItem;
    }

    /**
     * The web map's layers in file order; empty until loaded.
     */
    public List<Layer> getOperationalLayers() {
        return mOperationalLayers;
    }

    /**
     * Null until loaded.
     */
    public SpatialReference getSpatialReference() {
        return mSpatialReference;
    }

    public void setBasemap(Basemap basemap) {
        mBasemap = basemap;
    }

    /**
     * What a map view shows first: the one set here, else the web map's initial extent, else the
     * extent of all its features; null when none is known.
     */
    public Viewpoint getInitialViewpoint() {
        return mInitialViewpoint;
    }

    public void setInitialViewpoint(Viewpoint viewpoint) {
        mInitialViewpoint = viewpoint;
    }

    @Override
    protected void onLoad() throws Exception {
        mPortalItem.loadAsync();
        if (mPortalItem.getLoadStatus() != LoadStatus.LOADED) {
            throw mPortalItem.getLoadError();
        }
        JSONObject webMap = mPortalItem.getWebMap();
        JSONObject sr = webMap.optJSONObject("spatialReference");
        mSpatialReference = SpatialReference.create(sr == null ? 3857 : sr.getInt("wkid"));

        double xmin = Double.POSITIVE_INFINITY;
        double ymin = Double.POSITIVE_INFINITY;
        double xmax = Double.NEGATIVE_INFINITY;
        double ymax = Double.NEGATIVE_INFINITY;
        JSONArray layers = webMap.optJSONArray("operationalLayers");
        for (int l = 0; layers != null && l < layers.length(); l++) {
            JSONObject layer = layers.getJSONObject(l);
            List<Feature> features = new ArrayList<Feature>();
            JSONArray items = layer.optJSONArray("features");
            for (int f = 0; items != null && f < items.length(); f++) {
                JSONObject item = items.getJSONObject(f);
                Geometry geometry = Geometry.fromJson(item.optJSONObject("geometry"), mSpatialReference);
                features.add(new Feature(attributes(item.optJSONObject("attributes")), geometry));
                if (geometry != null) {
                    Envelope e = geometry.getExtent();
                    xmin = Math.min(xmin, e.getXMin());
                    ymin = Math.min(ymin, e.getYMin());
                    xmax = Math.max(xmax, e.getXMax());
                    ymax = Math.max(ymax, e.getYMax());
                }
            }
            mOperationalLayers.add(new FeatureLayer(layer.optString("title"), new ServiceFeatureTable(features)));
        }

        if (mInitialViewpoint == null) {
            Geometry extent = Geometry.fromJson(webMap.optJSONObject("initialExtent"), mSpatialReference);
            if (extent == null && xmin <= xmax) {
                extent = new Envelope(xmin, ymin, xmax, ymax, mSpatialReference);
            }
            if (extent != null) {
                mInitialViewpoint = new Viewpoint(extent);
            }
        }
    }

    private static Map<String, Object> attributes(JSONObject json) {
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                attributes.put(key, value == JSONObject.NULL ? null : value);
            }
        }
        return attributes;
    }
}
