// Stand-in for the ArcGIS Runtime's Portal: names the portal; its items are read from web-map
// files on disk (see PortalItem), and no server is called.
package com.esri.arcgisruntime.portal;

/**
 * A portal, opened anonymously.
 */
public class Portal {

    private final String mUrl;

    public Portal(String url) {
        mUrl = url;
    }
}
