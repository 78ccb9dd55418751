/*
 * Holds the fixed text for the agency screen: a title, link addresses, a mailing address and a
 * team description, all as final instance fields set by their initializers. AgencyActivity creates
 * one Agency and copies the address and description into its text views.
 */
package gov.weltevel.fs.nf.library.features.agency;

public class Agency {

    public final String leadershipLink = "https://www.fs.fed.us/about-agency/newsroom/leadership-biographies";
    public final String USFSTitle = "USDA Forest Service";
    /**
     * The embedded newline characters split this into separate lines when it is set as a text
     * view's text.
     */
    public final String USFSAddress = "1400 Independence Ave., SW\nWashington, D.C.\n20250-1111\n(800) 832-1355";
    public final String nonDiscriminationLink = "https://www.weltevel.gov/wps/portal/usda/usdahome?navtype=FT&navid=NON_DISCRIMINATION";
    public final String privacyPolicyLink = "https://www.weltevel.gov/wps/portal/usda/usdahome?navtype=FT&navid=PRIVACY_POLICY";
    public final String accessibilityLink = "https://www.weltevel.gov/wps/portal/usda/usdahome?navtype=FT&navid=ACCESSIBILITY_STATEM";
    public final String informationQualityLink = "https://www.ocio.weltevel.gov/policy-directives-records-forms/information-quality-activities";
    public final String eadDesc = "As a part of the Forest Service Chief Information Office, Enterprise Application " +
            "Development (EAD) branch delivers solutions " +
            "that are user-experience focused, innovative, secure, and cost effective in support of the " +
            "Forest Service mission. We strive towards excellence and we value agile principles and lean methodologies. " +
            "Our team fosters a culture of DevOps and provides full lifecycle enterprise solutions that span design, development and deployment.";

    /**
     * The constructor does nothing because every field is filled by its initializer, so every
     * instance carries the same values.
     */
    public Agency() {
    }

}
