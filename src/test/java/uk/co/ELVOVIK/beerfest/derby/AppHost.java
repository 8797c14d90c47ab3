/*
 * Gives each test the same steps: put drinks on the server, launch the app, read rows, tick the
 * filter menu, and open and leave a drink's page. Robolectric runs the main looper only when told,
 * so each step idles it, and waits for Parse's background answers poll through idleUntil. Objects
 * a test saves are tracked in made and deleted after it.
 */
package uk.co.ELVOVIK.beerfest.derby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

// The app in its host, Robolectric, for the tests and the start: Android's part of launching the app against the
// running Parse Server, opening a drink's page and coming back, with the main looper run until the answers arrive.
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    // what a test puts on the server, removed after it
    protected final ArrayList<ParseObject> made = new ArrayList<>();

    /**
     * Runs after each test, failed ones included, so a test's drinks don't show up in later tests'
     * lists.
     */
    @After
    public void removeMade() throws ParseException {
        for (ParseObject object : made) {
            object.delete();
        }
    }

    /**
     * Saves a Drinks row with a fixed brewery, location, blurb and colour. style picks the style
     * id (102 shows as Bitter), and the tests treat availability 1 as "may not be available".
     */
    protected ParseObject putDrink(String name, int style, int brewtype, double abv, int availability) throws ParseException {
        ParseObject drink = new ParseObject("Drinks");
        drink.put("drinkName", name);
        drink.put("breweryName", "Test Brewery");
        drink.put("breweryLocation", "Derby");
        drink.put("blurb", "Brewed for the tests.");
        drink.put("abv", abv);
        drink.put("style", style);
        drink.put("brewtype", brewtype);
        drink.put("colour", 3);
        drink.put("availability", availability);
        drink.save();
        made.add(drink);
        return drink;
    }

    /**
     * Idles the looper, checks the condition, then sleeps 20 ms, for up to 40 seconds. Parse
     * delivers its callbacks on the main looper, so they only run during idle().
     */
    protected static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Builds whatever activity the manifest marks as launcher and casts it to MainActivity, and
     * setup() takes it through create, start and resume. It returns only once allDrinks is
     * non-empty, so the server must hold at least one drink.
     */
    protected static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcherClass, launcher).setup().get();
        idleUntil("the drinks list", () -> !main.allDrinks.isEmpty());
        return main;
    }

    protected static int position(MainActivity main, ParseObject drink) {
        for (int position = 0; position < main.shownDrinks.size(); position++) {
            if (main.shownDrinks.get(position).getObjectId().equals(drink.getObjectId())) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Asks the adapter for a fresh row, with no view to recycle, as the list would to draw it.
     */
    protected static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.drinksList);
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // a tap on the box of a group of the filter menu, or of one of its children
    protected static void tick(MainActivity main, int group, int child) {
        ExpandableListView menu = main.findViewById(R.id.filterList);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        // A child below 0 taps the group's own box. idleFor then advances the clock 100 ms and
        // runs what is due, including delayed posts.
        View view = child < 0 ? adapter.getGroupView(group, false, null, menu)
                : adapter.getChildView(group, child, false, null, menu);
        view.findViewById(R.id.cb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static ActivityController<DrinkDetail> openDrink(MainActivity main, ParseObject drink) throws Exception {
        ListView list = main.findViewById(R.id.drinksList);
        int position = position(main, drink);
        list.performItemClick(row(main, position), position, position);
        // Robolectric records the started intent rather than starting DrinkDetail, so the page is
        // built by hand from that intent and awaited until drinkObject is loaded.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<DrinkDetail> detail = Robolectric.buildActivity(DrinkDetail.class, intent).setup();
        idleUntil("the drink's page", () -> detail.get().drinkObject != null);
        return detail;
    }

    protected static void goBack(MainActivity main, ActivityController<DrinkDetail> detail) {
        // The page's result code and intent are handed to MainActivity as the system would, which
        // runs its onActivityResult and so applyFilter.
        detail.get().onBackPressed();
        detail.pause().stop().destroy();
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail.get()).getResultCode(),
                shadowOf(detail.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
