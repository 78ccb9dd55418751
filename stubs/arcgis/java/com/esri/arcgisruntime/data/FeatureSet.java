// Stand-in for the ArcGIS Runtime's FeatureSet: a collection of features to iterate.
package com.esri.arcgisruntime.data;

/**
 * Features that can be walked through.
 */
public interface FeatureSet extends Iterable<Feature> {
}
