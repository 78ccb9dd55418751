// Stand-in for the ArcGIS Runtime's DrawStatusChangedListener.
package com.esri.arcgisruntime.mapping.view;

/**
 * Told each time a map view starts and completes a draw.
 */
public interface DrawStatusChangedListener {
    void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent);
}
