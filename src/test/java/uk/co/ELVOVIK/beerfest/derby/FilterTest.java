/*
 * Checks the filter menu against drinks on the server. It covers kind and style ticks, the single
 * choice in Sort by and between tried and not tried, ticks kept when a group row is reused or the
 * activity is made again, and the About group. Ticks go through AppHost.tick, and the results are
 * read from shownDrinks and DataHolder.checkedChildren.
 */
package uk.co.ELVOVIK.beerfest.derby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

public class FilterTest extends AppHost {

    // the filter menu's groups: the kinds 1 to 4, then Sort by, Show and About
    private static final int BEER = 0, CIDER = 1, SORT_BY = 4, SHOW = 5, ABOUT = 6;

    @Test
    public void kindsAndStylesChooseTheDrinks() throws Exception {
        ParseObject bitter = putDrink("Test Filter Bitter", 102, 1, 4.0, 0);
        ParseObject cider = putDrink("Test Filter Cider", 201, 2, 6.0, 0);
        MainActivity main = launch();

        // Ticking a kind's box ticks all its styles, 101 to 104 for Beer, so only styles below 200
        // remain.
        tick(main, BEER, -1);
        assertEquals(Set.of(101, 102, 103, 104), DataHolder.checkedChildren.keySet());
        for (ParseObject drink : main.shownDrinks) {
            assertTrue(drink.getInt("style") < 200);
        }
        assertTrue(position(main, bitter) >= 0);
        assertEquals(-1, position(main, cider));

        tick(main, CIDER, 0);
        assertTrue(position(main, cider) >= 0);
        // A second tap on Bitter unticks it, while the cider stays ticked, so the list is not
        // empty.
        tick(main, BEER, 1); // untick Bitter
        assertEquals(-1, position(main, bitter));
        assertFalse(main.shownDrinks.isEmpty());
    }

    @Test
    public void aRecycledGroupRowKeepsTheTicksAndItsBox() throws Exception {
        MainActivity main = launch();
        tick(main, CIDER, -1);
        tick(main, BEER, 1); // Bitter
        ExpandableListView menu = main.findViewById(R.id.filterList);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        // The Sort by row is handed back for Cider and then for Beer: the box must be visible
        // again, and rebinding must not drop Bitter's tick.
        View row = adapter.getGroupView(SORT_BY, false, null, menu);
        row = adapter.getGroupView(CIDER, false, row, menu);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cb).getVisibility());
        adapter.getGroupView(BEER, false, row, menu);
        assertTrue(DataHolder.checkedChildren.containsKey(102));
    }

    @Test
    public void sortByIsOneChoice() throws Exception {
        MainActivity main = launch();
        // ABV is child 2 (9803), and ticking Name afterwards must untick it, leaving only 9801.
        tick(main, SORT_BY, 2); // ABV
        for (int i = 1; i < main.shownDrinks.size(); i++) {
            assertTrue(main.shownDrinks.get(i - 1).getDouble("abv") <= main.shownDrinks.get(i).getDouble("abv"));
        }
        tick(main, SORT_BY, 0); // Name
        assertEquals(Set.of(9801), DataHolder.checkedChildren.keySet());
        for (int i = 1; i < main.shownDrinks.size(); i++) {
            assertTrue(main.shownDrinks.get(i - 1).getString("drinkName")
                    .compareToIgnoreCase(main.shownDrinks.get(i).getString("drinkName")) <= 0);
        }
    }

    @Test
    public void triedAndNotTriedExcludeEachOther() throws Exception {
        ParseObject tried = putDrink("Test Tried Mild", 103, 1, 3.5, 0);
        ParseObject untried = putDrink("Test Untried Mild", 103, 1, 3.5, 0);
        // commit() writes before launch, so applyFilter sees the tried set on its first run.
        RuntimeEnvironment.getApplication().getSharedPreferences("uk.co.ELVOVIK.beerfest.derby", Context.MODE_PRIVATE)
                .edit().putStringSet("tried", Set.of(tried.getObjectId())).commit();
        MainActivity main = launch();

        tick(main, SHOW, 1);
        assertEquals(1, main.shownDrinks.size());
        // Show: tried leaves only the marked drink, at position 0, and ticking not tried must
        // clear 9992.
        assertEquals(0, position(main, tried));
        tick(main, SHOW, 2);
        assertEquals(Set.of(9993), DataHolder.checkedChildren.keySet());
        assertEquals(-1, position(main, tried));
        assertTrue(position(main, untried) >= 0);
    }

    @Test
    public void ticksReopenTheirGroupsWhenTheListIsMadeAgain() throws Exception {
        // The first activity leaves its tick in DataHolder. A second launch builds the menu from
        // it, opening Cider with its first child ticked and filtering to style 201.
        tick(launch(), CIDER, 0);
        MainActivity again = launch();
        ExpandableListView menu = again.findViewById(R.id.filterList);
        assertTrue(menu.isGroupExpanded(CIDER));
        assertFalse(menu.isGroupExpanded(BEER));
        assertTrue(((Style) menu.getExpandableListAdapter().getChild(CIDER, 0)).isChecked);
        for (ParseObject drink : again.shownDrinks) {
            assertEquals(201, drink.getInt("style"));
        }
    }

    @Test
    public void aboutGroupShowsAboutView() throws Exception {
        MainActivity main = launch();
        ExpandableListView menu = main.findViewById(R.id.filterList);
        // Expanding About opens the AboutView fragment, and its message is read from the latest
        // alert dialog.
        menu.expandGroup(ABOUT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.about_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((AboutView) main.getFragmentManager().findFragmentByTag("AboutView")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        menu.collapseGroup(ABOUT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("AboutView") != null);
    }
}
