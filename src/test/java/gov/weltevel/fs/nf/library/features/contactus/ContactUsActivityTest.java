/*
 * Checks the Contact Us screen against the contact block of the config entry in the bundled asset
 * db.json. The expected address, phone, email and web texts are built from that block. The test
 * opens the screen through NavActivityTest.open and then taps each row in turn, checking that the
 * address opens a map, that the phone row starts a call only once the permission is granted, and
 * that the email and web rows start their intents.
 */
package gov.weltevel.fs.nf.library.features.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.nav.NavActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.List;

/** Contact us: the config's contact block, each row starting its intent. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void rowsShowTheContactBlockAndStartTheirIntents() throws Exception {
        // The loop does not stop at the first match, so the last config entry wins. If there is
        // none, config stays null and the next line throws.
        JsonObject config = null;
        for (JsonElement e : new JsonParser().parse(new FileReader("src/main/assets/db.json")).getAsJsonArray()) {
            if ("config".equals(e.getAsJsonObject().get("_id").getAsString())) {
                config = e.getAsJsonObject();
            }
        }
        JsonObject contact = config.getAsJsonObject("contact");
        // Both strings keep a trailing separator. An address of ["A","B"] gives "A\nB\n" for the
        // shown text and "A,B," for the map query.
        String lines = "";
        String joined = "";
        for (JsonElement line : contact.getAsJsonArray("address")) {
            lines += line.getAsString() + "\n";
            joined += line.getAsString() + ",";
        }
        String phone = contact.get("phone").getAsString();
        String email = contact.get("email").getAsString();
        String web = contact.get("web").getAsString();
        Application app = RuntimeEnvironment.getApplication();

        Activity screen = NavActivityTest.open("Contact Us");

        List<String> shown = StartExample.shownTexts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of(config.get("name").getAsString(), lines, phone, email, web)));

        screen.findViewById(R.id.address).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        // The geo URI puts latitude before longitude, then the comma-joined address as its query.
        // The intent must be bound to the Google Maps package.
        assertEquals("geo:" + config.get("latitude").getAsString() + "," + config.get("longitude").getAsString() + "?q=" + joined,
                map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        // Without the call permission the phone row does nothing.
        screen.findViewById(R.id.phonebtn).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same tap, once the permission is granted, must start a direct call to the configured
        // number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.phonebtn).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());

        screen.findViewById(R.id.emailbtn).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The email row must use a mailto URI whose scheme-specific part is exactly the configured
        // address.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(email, mail.getData().getSchemeSpecificPart());

        screen.findViewById(R.id.websitebtn).performClick();
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(web, site.getDataString());
    }
}
