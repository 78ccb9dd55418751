// Stand-in for the ArcGIS Runtime's MapScaleChangedEvent: a map view's scale has changed.
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

/**
 * A map view's scale has changed; read the new scale from the view.
 */
public class MapScaleChangedEvent extends EventObject {

    public MapScaleChangedEvent(MapView source) {
        super(source);
    }
}
