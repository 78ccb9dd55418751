// Stand-in for the ArcGIS Runtime's Feature: the attributes and geometry of one feature read from
// a web-map file.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.Map;

/**
 * One feature of a layer.
 */
public class Feature {

    private final Map<String, Object> mAttributes;
    private final Geometry mGeometry;

    public Feature(Map<String, Object> attributes, Geometry geometry) {
        mAttributes = attributes;
        mGeometry = geometry;
    }

    /**
     * Field name to value; numbers stay numbers as the file gives them.
     */
    public Map<String, Object> getAttributes() {
        return mAttributes;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }
}
