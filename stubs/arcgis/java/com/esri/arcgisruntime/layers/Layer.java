// Stand-in for the ArcGIS Runtime's Layer: a named operational layer of a map; no rendering.
package com.esri.arcgisruntime.layers;

/**
 * A layer of a map, known by its name (the web map's layer title).
 */
public abstract class Layer {

    private final String mName;

    protected Layer(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
