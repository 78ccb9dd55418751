/*
 * Walks a site through the Favorites feature in single-forest mode: it is starred on its site
 * screen, listed in Favorites, reopened by a tap and deleted by a swipe. The test reaches each
 * screen through real clicks and touches, and StartExample.follow picks up the activity each step
 * started. The public drag helper replays a finger drag on a RecyclerView row; the multi-forest
 * test uses it too. swipeLeft calls the attached ItemTouchHelper callback directly, names reads
 * row titles by binding fresh holders, and stored counts the records in the current site's
 * favorites database.
 */
package gov.weltevel.fs.nf.library.features.favorites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.favorites.database.FavoritesSQLiteDB;
import gov.weltevel.fs.nf.library.features.recreation.SitesActivitiesTest;
import gov.weltevel.fs.nf.library.features.recreation.SitesActivity;

/**
 * A site favorited on its screen is listed by Favorites, opened by a tap and deleted by a left
 * swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void favoritedSiteIsListedOpenedAndSwipedAway() throws Exception {
        // The home activity is kept because the Favorites bottom-nav button is clicked on it
        // later, after the site screen has been used.
        Activity home = StartExample.start("single");
        // The calls nest because each tap returns the activity the tapped entry opened: first the
        // home grid's Recreation tile, then the Activities entry.
        Activity activities = SitesActivitiesTest.tap(SitesActivitiesTest.tap(home, R.id.gridView1, "Recreation"), R.id.nav, "Activities");
        Activity site = SitesActivitiesTest.tap(SitesActivitiesTest.tap(activities, R.id.activity, "Fishing"), R.id.activity, "Heaton Bay Campground");
        site.findViewById(R.id.siteFavoriteButton).performClick();
        // Starring swaps the pair of buttons, so the unfavorite button turning visible shows that
        // the click took effect.
        assertEquals(View.VISIBLE, site.findViewById(R.id.siteUnfavoriteButton).getVisibility());

        home.findViewById(R.id.bottomNavFavoritesID).performClick();
        // The Favorites screen is the activity that the bottom-nav click started, so it must be
        // followed right after that click.
        Activity favorites = StartExample.follow(RuntimeEnvironment.getApplication());
        assertEquals(FavoritesActivity.class, favorites.getClass());
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.recyclerView);
        assertEquals(listOf("Heaton Bay Campground"), names(list));
        // With one row listed, the empty-list title stays hidden.
        assertEquals(View.INVISIBLE, favorites.findViewById(R.id.noFavoriteTitle).getVisibility());

        // A drag to the right leaves the row in place; only a left swipe deletes.
        assertEquals(0f, drag(list, 0, list.getWidth() * 0.8f).getTranslationX(), 0f);
        // The drag must leave both the row's position and the list's contents unchanged.
        assertEquals(listOf("Heaton Bay Campground"), names(list));

        // A tap: down and up on the row.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // getLeft and getTop are relative to the RecyclerView that receives the events, so this is
        // the row's centre in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart with no move between them, count as a
        // tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap opens the site screen of the favorited site, which shows as already starred.
        Activity opened = StartExample.follow(RuntimeEnvironment.getApplication());
        assertEquals(SitesActivity.class, opened.getClass());
        assertEquals("Heaton Bay Campground", SitesActivitiesTest.title(opened));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.siteUnfavoriteButton).getVisibility());
        opened.findViewById(R.id.siteUnfavoriteButton).performClick();
        // stored opens the database anew, so the count shows what the site screen wrote.
        // Unstarring removes the record and starring restores it, which leaves one record for the
        // swipe below.
        assertEquals(0, stored(favorites));
        opened.findViewById(R.id.siteFavoriteButton).performClick();
        assertEquals(1, stored(favorites));

        // A left swipe, as ItemTouchHelper reports it to the callback that FavoritesActivity attached.
        swipeLeft(list, 0);
        // Idling runs whatever onSwiped posted to the main thread before the list, the database
        // and the snackbar are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listOf(), names(list));
        assertEquals(0, stored(favorites));
        // The snackbar's text view is found by the design library's id among the Favorites
        // activity's views.
        View snackbar = favorites.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Deleted Favorite Heaton Bay Campground", ((TextView) snackbar).getText().toString());
    }

    /** Drags the row across the list by dx as a finger does, lets it settle and draws the list; returns the row. */
    public static View drag(RecyclerView list, int position, float dx) {
        // Precondition: the row at this position must be laid out, or
        // findViewHolderForAdapterPosition returns null and this line throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The finger starts 10 px in from the row's left edge, at mid height.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each add a tenth of dx. With dx = 800 the finger is at x+80,
        // x+160, and so on up to x+800 at now+200.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The up comes 20 ms after the last move, at the full offset.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
        // One second of main-looper time lets any animation that recovers or settles the row
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ItemTouchHelper, as an item decoration, positions the dragged row while the list is
        // drawn. Drawing into a bitmap the size of the list makes the returned row's translationX
        // current.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        return row;
    }

    /**
     * The callback is held in ItemTouchHelper's private mCallback, so reflection reads it from
     * each attached helper. Only a RecyclerForestItemTouchHelper receives onSwiped with LEFT. If
     * no attached helper has that callback, the AssertionError fails the test.
     */
    private static void swipeLeft(RecyclerView list, int position) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
                if (swipe instanceof gov.weltevel.fs.nf.library.features.multiforests.RecyclerForestItemTouchHelper) {
                    swipe.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
                    return;
                }
            }
        }
        throw new AssertionError("no swipe handler");
    }

    /**
     * A new holder is created and bound for every adapter item, so names come from the adapter's
     * data even for rows that are not laid out. View type 0 is passed for every item.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.favForestNameID)).getText().toString());
        }
        return names;
    }

    private static int stored(Activity screen) {
        // The database name is "FSFavorites" followed by the current forest's site, so the count
        // depends on which forest GlobalVariables holds.
        return new FavoritesSQLiteDB(screen, "FSFavorites" + GlobalVariables.forest.site).getAllRecords().size();
    }

    private static List<String> listOf(String... names) {
        // Called with no names, it gives the empty list that the check after the swipe expects.
        return new ArrayList<>(java.util.Arrays.asList(names));
    }
}
