// Stand-in for the ArcGIS Runtime's LoadStatus: the states of a loadable object.
package com.esri.arcgisruntime.loadable;

/**
 * Where a loadable object stands in its loading.
 */
public enum LoadStatus {
    NOT_LOADED,
    LOADING,
    LOADED,
    FAILED_TO_LOAD
}
