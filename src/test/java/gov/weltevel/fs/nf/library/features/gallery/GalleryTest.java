/*
 * Checks the gallery screen, opened from the home grid, against the gallery documents in
 * src/main/assets/db.json: the thumbnail count, the slideshow a tap opens, and the offline subset.
 * Expected values come from galleryDocs reading that file directly, so the tests follow the
 * bundled data. openGallery and tapCell drive the UI with real clicks and touch events.
 * shownBitmap polls until a bitmap has been set, and orientation (height greater than width) tells
 * a served image from a bundled one. The offline test changes the network state through
 * FeedsTest.setOffline before the gallery opens.
 */
package gov.weltevel.fs.nf.library.features.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gov.weltevel.fs.nf.library.features.rss.FeedsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.nav.Nav;

/**
 * The gallery screen, reached from the home grid's Gallery tile: its grid of thumbnails, the
 * slideshow a tap opens, and the images it keeps when offline.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void gridShowsTheThumbnailsOfTheNavsGallery() throws Exception {
        AppCompatActivity gallery = openGallery();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view_gallery);
        List<JsonObject> docs = galleryDocs(false);

        // Each matching document gets one cell.
        assertEquals(docs.size(), grid.getAdapter().getItemCount());
        for (int i = 0; i < docs.size(); i++) {
            // The returned bitmap is unused; the call throws if a cell never shows a bitmap, so
            // the loop checks that every thumbnail loaded. The cells must be laid out for
            // findViewHolderForAdapterPosition to return them.
            shownBitmap((ImageView) grid.findViewHolderForAdapterPosition(i).itemView);
        }
    }

    @Test
    public void tapOpensTheSlideshowAtThatImage() throws Exception {
        AppCompatActivity gallery = openGallery();
        List<JsonObject> docs = galleryDocs(false);

        // Position 2 is the third cell, so the counter reads "3 of" the number of documents.
        View slideshow = tapCell(gallery, 2);
        assertEquals(docs.get(2).get("caption").getAsString(), text(slideshow, R.id.slideshowCaption));
        assertEquals("3 of " + docs.size(), text(slideshow, R.id.slideshowCount));
        // The orientation of the served file for the document's imguri is compared with that of
        // the image on screen, which ties the page to its document without comparing pixels.
        assertEquals(isPortrait(served(docs.get(2).get("imguri").getAsString())), isPortrait(currentImage(slideshow)));
    }

    @Test
    public void offlineShowsOnlyTheOfflineImagesFromAssets() throws Exception {
        // Going offline before the gallery opens makes it build its grid from the bundled offline
        // documents.
        FeedsTest.setOffline();
        AppCompatActivity gallery = openGallery();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view_gallery);
        List<JsonObject> docs = galleryDocs(true);

        // Only documents marked offline "Y" are counted here.
        assertEquals(docs.size(), grid.getAdapter().getItemCount());
        View slideshow = tapCell(gallery, 1);
        assertEquals(docs.get(1).get("caption").getAsString(), text(slideshow, R.id.slideshowCaption));
        // the bundled images are portrait, the served ones landscape
        File asset = new File("src/main/assets/gallery/" + docs.get(1).get("imgid").getAsString() + ".jpg");
        // Both must be portrait, since the served versions are landscape; a portrait image on
        // screen therefore comes from the bundled assets.
        assertTrue(isPortrait(asset) && isPortrait(currentImage(slideshow)));
    }

    /** Starts the app and taps the home grid's Gallery tile. */
    private static AppCompatActivity openGallery() throws Exception {
        Activity home = StartExample.start("single");
        GridView tiles = (GridView) home.findViewById(R.id.gridView1);
        for (int i = 0; i < tiles.getCount(); i++) {
            // The tile is found by its Nav's view field, not by its label or its position.
            if ("gallery".equals(((Nav) tiles.getItemAtPosition(i)).view)) {
                // A freshly built item view is passed, and the position also serves as the item
                // id, which is enough to reach the grid's item click listener.
                tiles.performItemClick(tiles.getAdapter().getView(i, null, tiles), i, i);
                return (AppCompatActivity) StartExample.follow(RuntimeEnvironment.getApplication());
            }
        }
        // Reached only when no tile has the view "gallery".
        throw new AssertionError("no gallery tile");
    }

    /** Taps the grid cell at the position as a finger does and returns the slideshow's view. */
    private static View tapCell(AppCompatActivity gallery, int position) {
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view_gallery);
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // The down and the up at the cell's centre, 50 ms apart, make a tap and not a drag.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the fragment transaction that shows the dialog commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The slideshow is a DialogFragment added under the tag "slideshow". If it is missing,
        // this line throws.
        DialogFragment slideshow = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("slideshow");
        return slideshow.getView();
    }

    /** The image of the slideshow page that is showing. */
    private static ImageView currentImage(View slideshow) {
        ViewPager pager = (ViewPager) slideshow.findViewById(R.id.slideshowViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // With no page margin, each page's left edge sits at its index times the page width.
            // For example, with 1080 px pages and the third page showing, the scroll is 2160 and
            // the child whose left edge is 2160 is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /** Waits for Glide to set the image and returns its bitmap. */
    private static Bitmap shownBitmap(ImageView image) throws InterruptedException {
        Drawable drawable = image.getDrawable();
        // Polls up to 200 times with 50 ms sleeps, about ten seconds in all. Each round idles the
        // main looper so that the image loader's callback can set the drawable.
        for (int i = 0; i < 200 && !(drawable instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            drawable = image.getDrawable();
        }
        // If the limit passes without a bitmap, the cast or getBitmap throws and fails the caller.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static boolean isPortrait(ImageView image) throws InterruptedException {
        Bitmap bitmap = shownBitmap(image);
        // A square image counts as not portrait.
        return bitmap.getHeight() > bitmap.getWidth();
    }

    private static boolean isPortrait(File png) throws Exception {
        // The file is decoded on the JVM with ImageIO, not with Android's decoder.
        BufferedImage image = ImageIO.read(png);
        return image.getHeight() > image.getWidth();
    }

    /** The web stand-in's file for a URL. */
    private static File served(String url) throws Exception {
        URL u = new URL(url);
        // The URL's host and path become a path under stubs/web/files, and any query string is
        // dropped. For example, host H with path /p/x.jpg maps to stubs/web/files/H/p/x.jpg.
        return new File("stubs/web/files/" + u.getHost() + u.getPath());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bundled documents of the home forest's gallery, only those marked offline "Y" if asked. */
    private static List<JsonObject> galleryDocs(boolean offlineOnly) throws Exception {
        List<JsonObject> docs = new ArrayList<>();
        // The whole asset file is parsed as a JSON array on every call.
        for (JsonElement e : new JsonParser().parse(new FileReader("src/main/assets/db.json")).getAsJsonArray()) {
            JsonObject doc = e.getAsJsonObject();
            // Keeps documents of type "gallery" that belong to gallery "wnfgallery". Because of
            // short-circuiting, galleryid is read only from gallery documents, and offline only
            // when offlineOnly is set; a missing field there would throw.
            if ("gallery".equals(doc.get("type").getAsString()) && "wnfgallery".equals(doc.get("galleryid").getAsString())
                    && (!offlineOnly || "Y".equals(doc.get("offline").getAsString()))) {
                docs.add(doc);
            }
        }
        // The list keeps file order, and the tests take the document at index i for the grid cell
        // at position i.
        return docs;
    }
}
