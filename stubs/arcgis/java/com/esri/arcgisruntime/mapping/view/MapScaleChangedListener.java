// Stand-in for the ArcGIS Runtime's MapScaleChangedListener.
package com.esri.arcgisruntime.mapping.view;

/**
 * Told each time a map view's scale changes.
 */
public interface MapScaleChangedListener {
    void mapScaleChanged(MapScaleChangedEvent mapScaleChangedEvent);
}
