/*
 * Checks the drinks list's rows: their text, the style image, a grey name for a drink that may not
 * be available, and a row being recycled. Also checks where the list lands after returning from a
 * drink the filter now hides.
 */
package uk.co.ELVOVIK.beerfest.derby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class DrinksListTest extends AppHost {

    @Test
    public void listShowsTheServersDrinks() throws Exception {
        ParseObject unavailable = putDrink("Test Unavailable Bitter", 102, 1, 4.4, 1);
        ParseObject available = putDrink("Test Available Cider", 201, 2, 6.5, 0);
        MainActivity main = launch();

        // Availability 1 greys the name, and style 102 picks the strongbitter image.
        View row = row(main, position(main, unavailable));
        assertEquals("Test Unavailable Bitter", text(row, R.id.name));
        assertEquals("Brewed for the tests.", text(row, R.id.blurb));
        assertEquals("Bitter", text(row, R.id.style));
        assertEquals("4.4%", text(row, R.id.abv));
        assertEquals(R.mipmap.strongbitter,
                shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
        int grey = main.getResources().getColor(R.color.colorDarkGrey);
        assertEquals(grey, ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
        ListView list = main.findViewById(R.id.drinksList);
        // the row scrolled off is handed back for the next drink
        View availableRow = list.getAdapter().getView(position(main, available), row, list);
        assertNotEquals(grey, ((TextView) availableRow.findViewById(R.id.name)).getCurrentTextColor());
    }

    @Test
    public void backFromADrinkReappliesTheFilterAtItsRow() throws Exception {
        ParseObject drink = putDrink("Test Porter A", 104, 1, 5.0, 0);
        ParseObject next = putDrink("Test Porter B", 104, 1, 5.0, 0);
        MainActivity main = launch();
        // The name sort puts Porter A just before Porter B, so once A is tried and hidden, B is
        // expected to take its position.
        tick(main, 4, 0); // Sort by name
        tick(main, 5, 2); // Show: not tried
        int position = position(main, drink);

        ActivityController<DrinkDetail> detail = openDrink(main, drink);
        // The test expects tapping tried to mark the drink tried, so with Show: not tried ticked,
        // the refilter on return hides it.
        detail.get().findViewById(R.id.tried).performClick();
        goBack(main, detail);
        assertEquals(-1, position(main, drink));
        ListView list = main.findViewById(R.id.drinksList);
        assertEquals(position, list.getSelectedItemPosition());
        assertEquals(position, position(main, next));
    }
}
