// Stand-in for the ArcGIS Runtime's ArcGISRuntimeEnvironment: keeps the license string that the
// app sets; nothing is checked and nothing is unlocked.
package com.esri.arcgisruntime;

/**
 * Process-wide runtime settings.
 */
public final class ArcGISRuntimeEnvironment {

    private static String sLicense;

    private ArcGISRuntimeEnvironment() {
    }

    /**
     * Keeps the license string. The stand-in has no licensed levels, so any string is taken.
     */
    public static void setLicense(String license) {
        sLicense = license;
    }
}
