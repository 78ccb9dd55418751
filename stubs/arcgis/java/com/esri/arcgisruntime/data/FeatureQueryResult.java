// Stand-in for the ArcGIS Runtime's FeatureQueryResult: the features that a query matched.
package com.esri.arcgisruntime.data;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The matched features in table order. Each call to iterator starts again from the first.
 */
public class FeatureQueryResult implements FeatureSet {

    private final List<Feature> mFeatures;

    public FeatureQueryResult(List<Feature> features) {
        mFeatures = Collections.unmodifiableList(features);
    }

    @Override
    public Iterator<Feature> iterator() {
        return mFeatures.iterator();
    }
}
