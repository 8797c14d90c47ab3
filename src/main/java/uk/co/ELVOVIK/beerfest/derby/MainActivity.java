/*
 * Lists the festival's drinks and filters them by the side menu's ticks. onCreate builds the list
 * and the filter menu, then fetches up to 1000 Drinks objects in the background, pins them locally
 * and fills allDrinks. applyFilter rebuilds shownDrinks from allDrinks, the ticks in
 * DataHolder.checkedChildren and the shortlisted and tried sets in shared preferences. It runs
 * when the fetch lands, when the menu reports a change and when a drink's page returns.
 */
package uk.co.ELVOVIK.beerfest.derby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    public ArrayList<ParseObject> allDrinks, shownDrinks;
    private DrinksListAdapter drinksAdapter;
    private ListView drinksList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        allDrinks = new ArrayList<>();
        shownDrinks = new ArrayList<>();

        drinksList = (ListView) findViewById(R.id.drinksList);
        drinksAdapter = new DrinksListAdapter(this, shownDrinks);
        drinksList.setAdapter(drinksAdapter);
        drinksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, DrinkDetail.class);
                // The row's tag is sent as the drink id. The position goes along so it can come
                // back in the result, where onActivityResult scrolls to it.
                intent.putExtra("uk.co.ELVOVIK.beerfest.derby.DRINK_ID", (String) view.getTag());
                intent.putExtra("uk.co.ELVOVIK.beerfest.derby.POSITION", position);
                startActivityForResult(intent, 1);
            }
        });

        ExpandableListView filterList = (ExpandableListView) findViewById(R.id.filterList);
        ExpandableAdapter filterAdapter = new ExpandableAdapter(this, filterList, filterGroups());
        filterAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                applyFilter();
            }
        });
        filterList.setAdapter(filterAdapter);
        filterAdapter.expandSelections();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Drinks");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // DrinkDetail reads each drink from the local datastore
                    ParseObject.pinAllInBackground(objects, new SaveCallback() {
                        public void done(ParseException e) {
                            // allDrinks is filled only once pinning finishes, so any drink the
                            // list shows can already be read from the local datastore.
                            allDrinks.addAll(objects);
                            applyFilter();
                        }
                    });
                } else {
                    Log.d("MAIN", "error getting drinks: " + e.getLocalizedMessage());
                }
            }
        });
    }

    // the filter menu: a group for each kind with its styles, then Sort by, Show and About
    private LinkedHashMap<Style, ArrayList<Style>> filterGroups() {
        LinkedHashMap<Style, ArrayList<Style>> groups = new LinkedHashMap<>();
        // Kinds are found by trying styles_k1, styles_k2 and so on until getIdentifier returns 0,
        // and each array holds that kind's style ids. Insertion order fixes the group positions
        // FilterTest uses: 0 to 3 for the kinds, 4 Sort by, 5 Show and 6 About.
        for (int kind = 1; ; kind++) {
            int stylesID = getResources().getIdentifier("styles_k" + kind, "array", getPackageName());
            if (stylesID == 0) {
                break;
            }
            groups.put(style(kind), styles(getResources().getIntArray(stylesID)));
        }
        // Sort by is group 98, with 9801 name, 9802 brewery and 9803 ABV. Show is group 99, with
        // 9991 shortlisted, 9992 tried and 9993 not tried, as applyFilter reads them.
        groups.put(style(98), styles(new int[]{9801, 9802, 9803}));
        groups.put(style(99), styles(new int[]{9991, 9992, 9993}));
        Style about = new Style();
        about.name = "About this App";
        about.setID(91);
        groups.put(about, new ArrayList<Style>());
        return groups;
    }

    private Style style(int id) {
        Style style = new Style();
        style.context = this;
        style.setID(id);
        // A box starts ticked when its id is a key in the static DataHolder map, so ticks outlive
        // this activity.
        style.isChecked = DataHolder.checkedChildren.containsKey(id);
        return style;
    }

    private ArrayList<Style> styles(int[] ids) {
        ArrayList<Style> styles = new ArrayList<>();
        for (int id : ids) {
            styles.add(style(id));
        }
        return styles;
    }

    public void applyFilter() {
        SharedPreferences prefs = this.getSharedPreferences(
                "uk.co.ELVOVIK.beerfest.derby", Context.MODE_PRIVATE);
        Set<String> shortlisted = prefs.getStringSet("shortlisted", new HashSet<String>());
        Set<String> tried = prefs.getStringSet("tried", new HashSet<String>());
        HashMap<Integer, Integer> checked = DataHolder.checkedChildren;
        // with no style ticked every style shows
        boolean styleChecked = false;
        // Values are group ids: kinds are below 90, while Sort by, Show and About are 98, 99 and
        // 91, so only a ticked style counts. With only 9803 ticked (group 98), styleChecked stays
        // false and every style passes.
        for (int group : checked.values()) {
            if (group < 90) {
                styleChecked = true;
            }
        }
        shownDrinks.clear();
        for (ParseObject drink : allDrinks) {
            String id = drink.getObjectId();
            // A drink passes when its style is ticked, or no style is, and when each ticked Show
            // option holds: 9991 needs it shortlisted, 9992 needs it tried and 9993 needs it not
            // tried.
            if ((!styleChecked || checked.containsKey(drink.getInt("style")))
                    && (!checked.containsKey(9991) || shortlisted.contains(id))
                    && (!checked.containsKey(9992) || tried.contains(id))
                    && (!checked.containsKey(9993) || !tried.contains(id))) {
                shownDrinks.add(drink);
            }
        }
        // The first ticked of 9801, 9802 and 9803 picks the sort, and with none ticked shownDrinks
        // keeps allDrinks' order. Names compare ignoring case, and ABV compares numerically.
        final String sortKey = checked.containsKey(9801) ? "drinkName"
                : checked.containsKey(9802) ? "breweryName"
                : checked.containsKey(9803) ? "abv" : null;
        if (sortKey != null) {
            Collections.sort(shownDrinks, new Comparator<ParseObject>() {
                @Override
                public int compare(ParseObject a, ParseObject b) {
                    if (sortKey.equals("abv")) {
                        return Double.compare(a.getDouble("abv"), b.getDouble("abv"));
                    }
                    return a.getString(sortKey).compareToIgnoreCase(b.getString(sortKey));
                }
            });
        }
        drinksAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the shortlist and tried state may have changed on the drink's page
        applyFilter();
        // data is null when the page sets no result intent. Otherwise the list jumps to the old
        // row, which after refiltering may hold the next drink, as DrinksListTest checks.
        if (data != null) {
            drinksList.setSelection(data.getIntExtra("uk.co.ELVOVIK.beerfest.derby.POSITION", 0));
        }
    }
}
