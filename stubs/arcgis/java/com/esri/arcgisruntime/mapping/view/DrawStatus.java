// Stand-in for the ArcGIS Runtime's DrawStatus: whether a map view is drawing; nothing is drawn.
package com.esri.arcgisruntime.mapping.view;

/**
 * The drawing state of a map view.
 */
public enum DrawStatus {
    IN_PROGRESS,
    COMPLETED
}
