/*
 * Checks the agency screen opened from the home screen's action bar. The expected version string
 * is read from the versionName attribute in AndroidManifest.xml, and the screen must show it along
 * with the agency address. Each of the five links must start a VIEW intent for the matching Agency
 * field, and tapping the version must open a dialog that adds the database build number.
 */
package gov.weltevel.fs.nf.library.features.agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.Config;
import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The agency screen opened from the home screen's action bar: its links and the app's version. */
@RunWith(RobolectricTestRunner.class)
public class AgencyActivityTest {

    @Test
    public void agencyShowsItsLinksAndTheAppVersion() throws Exception {
        // Captures the quoted value of the first versionName attribute, so versionName="2.1" gives
        // the text "App Version: 2.1".
        Matcher manifest = Pattern.compile("android:versionName=\"([^\"]*)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8"));
        // find must succeed before group(1) is read, otherwise group throws.
        assertTrue(manifest.find());
        String version = "App Version: " + manifest.group(1);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = (MainActivity) StartExample.start("single");
        home.getSupportActionBar().getCustomView().findViewById(R.id.customActionBarAgencyPage).performClick();
        Activity screen = StartExample.follow(app);

        Agency agency = new Agency();
        List<String> shown = StartExample.shownTexts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of(agency.USFSAddress, version)));

        // The links and targets arrays are parallel: the view at each index must open the URL at
        // the same index.
        int[] links = {R.id.agencyLeadership, R.id.agencyNonDiscriminationStatement, R.id.agencyPrivacyPolicy,
                R.id.agencyAccessibility, R.id.agencyInformationQuality};
        String[] targets = {agency.leadershipLink, agency.nonDiscriminationLink, agency.privacyPolicyLink,
                agency.accessibilityLink, agency.informationQualityLink};
        for (int i = 0; i < links.length; i++) {
            TextView link = screen.findViewById(links[i]);
            Spanned text = (Spanned) link.getText();
            // Clicks the first URLSpan in the link's text. URLSpan.onClick starts a VIEW intent
            // for its URL.
            text.getSpans(0, text.length(), URLSpan.class)[0].onClick(link);
            Intent browser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(targets[i], browser.getDataString());
        }

        screen.findViewById(R.id.appVersion).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog message is the version line, a newline, and then the database build label
        // followed by Config.dB.Build().
        assertEquals(version + "\nDatabase Build Number: " + Config.dB.Build(),
                shadowOf(alert).getMessage().toString());
    }
}
