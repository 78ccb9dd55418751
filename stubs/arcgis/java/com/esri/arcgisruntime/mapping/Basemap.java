// Stand-in for the ArcGIS Runtime's Basemap: names the kind of background map; no tiles are
// fetched and nothing is drawn.
package com.esri.arcgisruntime.mapping;

/**
 * The background of a map.
 */
public class Basemap {

    private final String mName;

    private Basemap(String name) {
        mName = name;
    }

    public static Basemap createTerrainWithLabels() {
        return new Basemap("Terrain with Labels");
    }

    public static Basemap createStreets() {
        return new Basemap("Streets");
    }

    public static Basemap createTopographic() {
        return new Basemap("Topographic");
    }

    public static Basemap createImageryWithLabels() {
        return new Basemap("Imagery with Labels");
    }
}
