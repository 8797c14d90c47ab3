/*
 * Checks DrinkDetail against drinks saved on the running server: the page's fields and flags, the
 * shortlist kept in shared preferences, and notes plus a thumbs up counted on the server and kept
 * for the next opening. Each test launches the app, opens the drink through the list and reads the
 * page's views.
 */
package uk.co.ELVOVIK.beerfest.derby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.internal.util.XmlUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Set;

public class DrinkDetailTest extends AppHost {

    @Test
    public void pageShowsTheDrinkAndItsFlags() throws Exception {
        // A Flags object is joined to the drink through its flags relation, and the page fills the
        // flags view later, so the test waits for it to become visible.
        ParseObject flag = new ParseObject("Flags");
        flag.put("name", "Test flag");
        flag.save();
        made.add(flag);
        ParseObject drink = putDrink("Test Page Bitter", 102, 1, 4.2, 1);
        // A count of 3 gives the plural text, and availability 1 gives the may-not-be-available
        // toast.
        drink.put("recommendations", 3);
        drink.getRelation("flags").add(flag);
        drink.save();
        MainActivity main = launch();
        int position = position(main, drink);

        DrinkDetail detail = openDrink(main, drink).get();
        View page = detail.getWindow().getDecorView();
        idleUntil("the flags", () -> page.findViewById(R.id.flags).getVisibility() == View.VISIBLE);
        // The page keeps the position the list sent with the intent.
        assertEquals(position, detail.position);
        assertEquals("Test Page Bitter", text(page, R.id.drinkName));
        assertEquals("Test Brewery", text(page, R.id.brewedBy));
        assertEquals("Derby", text(page, R.id.location));
        assertEquals("4.2%", text(page, R.id.abv));
        // Style 102 shows as Bitter, in the kind Beer.
        assertEquals("Bitter", text(page, R.id.drinkStyle));
        assertEquals("Beer", text(page, R.id.drinkKind));
        assertEquals("Brewed for the tests.", text(page, R.id.drinkBlurb));
        assertEquals("Recommended by 3 people", text(page, R.id.recommendations));
        assertEquals("Test flag", text(page, R.id.flags));
        assertEquals("This drink may not currently be available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortlistIsKeptAndShown() throws Exception {
        ParseObject drink = putDrink("Test Shortlist Stout", 104, 1, 5.0, 0);
        MainActivity main = launch();
        ActivityController<DrinkDetail> detail = openDrink(main, drink);
        detail.get().findViewById(R.id.shortlist).performClick();
        // Pausing without finishing must not lose the tap, and the shortlist is checked again
        // after the page is left and reopened.
        detail.pause(); // the screen turns off
        assertFalse(detail.get().isFinishing());
        detail.resume();
        goBack(main, detail);
        QueuedWork.waitToFinish(); // written to disk

        // The Show group's first child is shortlisted, and only this drink is on the shortlist, so
        // exactly one row remains.
        tick(main, 5, 0); // Show: on my shortlist
        assertEquals(1, main.shownDrinks.size());
        detail = openDrink(main, drink);
        View page = detail.get().getWindow().getDecorView();
        assertEquals("This is on your shortlist", text(page, R.id.shortlist));
        page.findViewById(R.id.shortlist).performClick();
        assertEquals("Add this to your shortlist", text(page, R.id.shortlist));
        goBack(main, detail);
        QueuedWork.waitToFinish();
        // the preferences as the app reads them when it starts again
        File kept = new File(main.getDataDir(), "shared_prefs/uk.co.ELVOVIK.beerfest.derby.xml");
        // Reading the XML file rather than the in-memory preferences shows that the untick was
        // saved.
        Set<?> shortlisted = (Set<?>) XmlUtils.readMapXml(new FileInputStream(kept)).get("shortlisted");
        assertFalse(shortlisted.contains(drink.getObjectId()));
    }

    @Test
    public void notesAndAThumbsUpAreKeptAndCounted() throws Exception {
        ParseObject drink = putDrink("Test Recommended Ale", 101, 1, 3.9, 0);
        MainActivity main = launch();
        ActivityController<DrinkDetail> detail = openDrink(main, drink);
        View page = detail.get().getWindow().getDecorView();
        assertEquals("No one has recommended this yet", text(page, R.id.recommendations));

        // Tapping the tried button opens RecommendView, which is found by its fragment tag once
        // the looper runs.
        page.findViewById(R.id.tried).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = detail.get().getFragmentManager().findFragmentByTag("RecommendView").getView();
        ((EditText) dialog.findViewById(R.id.notes)).setText("Malty and smooth");
        dialog.findViewById(R.id.recommendUp).performClick();
        dialog.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tried button shows the notes under a heading, and the count text goes from none to 1
        // person.
        assertEquals("Your notes...\nMalty and smooth", text(page, R.id.tried));
        assertEquals(View.VISIBLE, page.findViewById(R.id.thumbsup).getVisibility());
        assertEquals("Recommended by 1 person", text(page, R.id.recommendations));
        // The server count is saved in the background, so the test polls for it.
        idleUntil("the count on the server",
                () -> ParseQuery.getQuery("Drinks").get(drink.getObjectId()).getInt("recommendations") == 1);

        goBack(main, detail);
        DrinkDetail again = openDrink(main, drink).get();
        page = again.getWindow().getDecorView();
        assertEquals("Your notes...\nMalty and smooth", text(page, R.id.tried));
        assertEquals(View.VISIBLE, page.findViewById(R.id.thumbsup).getVisibility());
        // Reopened after a thumb was chosen, the dialog hides the thumbs, so a drink is not
        // recommended twice.
        page.findViewById(R.id.tried).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = again.getFragmentManager().findFragmentByTag("RecommendView").getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.thumbs).getVisibility());
    }
}
