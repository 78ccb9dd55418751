// Stand-in for the ArcGIS Runtime's FeatureLayer: a web-map layer over its feature table, with a
// selection of features; selection colour, width and labels are drawing settings, and nothing is
// drawn.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * A layer that shows the features of a table and keeps which of them are selected.
 */
public class FeatureLayer extends Layer {

    /**
     * How the features of a selection query join the selection.
     */
    public enum SelectionMode {
        /** Added to the current selection. */
        ADD,
        /** Replace the current selection. */
        NEW
    }

    private final ServiceFeatureTable mFeatureTable;
    private final Set<Feature> mSelected = new LinkedHashSet<Feature>();

    public FeatureLayer(String name, ServiceFeatureTable featureTable) {
        super(name);
        mFeatureTable = featureTable;
    }

    public ServiceFeatureTable getFeatureTable() {
        return mFeatureTable;
    }

    /**
     * Queries the table and selects what it finds; the future holds the query's result or error
     * (on error the selection is left as it was).
     */
    public ListenableFuture<FeatureQueryResult> selectFeaturesAsync(QueryParameters query,
            SelectionMode mode) {
        ListenableFuture<FeatureQueryResult> future =
                mFeatureTable.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);
        try {
            FeatureQueryResult result = future.get();
            if (mode == SelectionMode.NEW) {
                mSelected.clear();
            }
            selectFeatures(result);
        } catch (InterruptedException | ExecutionException e) {
            // the future carries the error to the caller
        }
        return future;
    }

    public void selectFeatures(Iterable<Feature> features) {
        for (Feature feature : features) {
            mSelected.add(feature);
        }
    }

    public void unselectFeatures(Iterable<Feature> features) {
        for (Feature feature : features) {
            mSelected.remove(feature);
        }
    }

    public void clearSelection() {
        mSelected.clear();
    }

    /**
     * Drawing setting (ARGB); nothing is drawn.
     */
    public void setSelectionColor(int color) {
    }

    /**
     * Drawing setting (pixels); nothing is drawn.
     */
    public void setSelectionWidth(double width) {
    }

    /**
     * Drawing setting; nothing is drawn.
     */
    public void setLabelsEnabled(boolean enabled) {
    }
}
