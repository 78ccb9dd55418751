// Stand-in for the ArcGIS Runtime's Callout: the app only names the type (an unused field), so it
// has no members; nothing is shown.
package com.esri.arcgisruntime.mapping.view;

/**
 * A pop-up over the map.
 */
public class Callout {
}
