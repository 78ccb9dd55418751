// Stand-in for the ArcGIS Runtime's DrawStatusChangedEvent: tells a map view's new draw status.
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

/**
 * A map view's draw status has changed.
 */
public class DrawStatusChangedEvent extends EventObject {

    private final DrawStatus mDrawStatus;

    public DrawStatusChangedEvent(MapView source, DrawStatus drawStatus) {
        super(source);
        mDrawStatus = drawStatus;
    }

    public DrawStatus getDrawStatus() {
        return mDrawStatus;
    }
}
