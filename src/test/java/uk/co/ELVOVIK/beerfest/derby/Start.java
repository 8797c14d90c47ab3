package uk.co.ELVOVIK.beerfest.derby;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

// The app's start (the README's start command; mvn test leaves it out): Android's part in Robolectric, launching the
// app against the running Parse Server, then printing each row of the drinks list as the screen shows it.
public class Start extends AppHost {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        // Counts the drinks the filter shows; with fresh ticks that is every fetched drink.
        System.out.println("Derby Beer Festival: " + main.shownDrinks.size() + " drinks");
        for (int position = 0; position < main.shownDrinks.size(); position++) {
            View row = row(main, position);
            // Grey text marks a drink that may not be available, as in the list.
            System.out.println(text(row, R.id.name) + " | " + text(row, R.id.style) + " | "
                    + text(row, R.id.abv) + " | " + text(row, R.id.blurb)
                    + (((TextView) row.findViewById(R.id.name)).getCurrentTextColor()
                    == main.getResources().getColor(R.color.colorDarkGrey) ? " (grey: may not be available)" : ""));
        }
    }
}
