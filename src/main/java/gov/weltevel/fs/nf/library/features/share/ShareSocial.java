/*
 * Builds a share sheet limited to a fixed set of installed messaging and social apps. It asks the
 * package manager which activities accept a plain-text send and keeps those whose package name
 * contains one of the listed fragments. For each match it builds one explicit send intent carrying
 * the subject, the text and link, and optionally an image. It then sorts these intents by app
 * label and hands them to the system chooser.
 */
package gov.weltevel.fs.nf.library.features.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareSocial {
    /**
     * The chooser is started from activity, so it must be a running activity. The text and uri are
     * joined with a newline, so text "Hi" and uri "x" give "Hi\nx"; a null or empty imageuri sends
     * text only.
     */
    public static void openShareActivity(Activity activity, String subject, String uri, String text, String imageuri) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = activity.getPackageManager();
        // The query intent has only the send action and the text/plain type, so this lists every
        // activity that can receive a plain-text send; flags 0 adds no filtering.
        List<ResolveInfo> cItems = pm.queryIntentActivities(intent, 0);
        String packageName;

        // With no matching activities at all, the method returns without showing either the
        // chooser or the toast.
        if (!cItems.isEmpty()) {
            for (ResolveInfo resInfo : cItems) {
                packageName = resInfo.activityInfo.packageName;

                // contains matches a fragment anywhere in the package name, so other packages that
                // include a listed fragment are kept as well.
                if (
                        packageName.contains("com.twitter.android") ||
                        packageName.contains("com.facebook.katana") ||
                        packageName.contains("com.whatsapp") ||
                        packageName.contains("com.google.android.apps.plus") ||
                        packageName.contains("com.google.android.talk") ||
                        packageName.contains("com.slack") ||
                        packageName.contains("com.google.android.gm") ||
                        packageName.contains("com.facebook.orca") ||
                        packageName.contains("com.yahoo.mobile") ||
                        packageName.contains("com.skype.raider") ||
                        packageName.contains("com.android.mms") ||
                        packageName.contains("com.linkedin.android") ||
                        packageName.contains("com.google.android.apps.messaging")
                ) {
                    Intent targetedShareIntent = new Intent();
                    // The explicit component targets this exact activity, so each matched activity
                    // becomes its own entry instead of being resolved again.
                    targetedShareIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    // The label is stored as an extra so the sort below can order entries by the
                    // name the user sees.
                    targetedShareIntent.putExtra("AppName", resInfo.loadLabel(pm).toString());

                    targetedShareIntent.setAction(Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + uri);
                    if(imageuri != null && !imageuri.isEmpty()) {
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageuri));
                        targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        targetedShareIntent.setType("image/*");
                    }
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                // Entries are sorted by label, so labels B, A, C end up as A, B, C.
                Collections.sort(targetedShareIntents, new Comparator<Intent>() {
                    public int compare(Intent o1, Intent o2) {
                        return o1.getStringExtra("AppName").compareTo(o2.getStringExtra("AppName"));
                    }
                });
                // The first sorted intent is removed and becomes the chooser's base target, and
                // the rest are added as initial entries; with A, B, C the base is A, and B and C
                // appear beside it.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share Via");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }
            else{
                Toast.makeText(activity, "No app to share.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
