/*
 * Shows one drink's full details, loaded by id from the Parse local datastore, and lets the user
 * toggle a shortlist flag, mark it tried with notes and record a thumbs-up or thumbs-down through
 * a RecommendView dialog. onCreate reads four id sets from SharedPreferences, then fills the
 * labels in an asynchronous callback once the drink arrives. User actions change only in-memory
 * flags and fields. returnResults writes them all back to preferences and sets the activity
 * result, and it runs on pause, back, up and any options item.
 */
package uk.co.ELVOVIK.beerfest.derby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrinkDetail extends AppCompatActivity implements RecommendView.RecommendViewListener {


    /**
     * Per-drink state for the open drink; each flag is copied into the matching id set only when
     * returnResults runs.
     */
    private Boolean drinkShortlist, drinkTried;
    public Boolean drinkRecommended, recomendationChosen;
    /**
     * Working copies of the stored id sets, loaded in onCreate and written back whole by
     * returnResults.
     */
    public Set<String> shortlistedSet, triedSet, chosenSet, recommendedSet;
    public String objectID, drinkName, userNotes;
    /**
     * Stays null until the background lookup in onCreate succeeds, and onRecommendationChosen
     * reads and saves through it.
     */
    public ParseObject drinkObject;
    public int position;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drink_detail);
        Intent intent = getIntent();
        position = intent.getIntExtra("uk.co.ELVOVIK.beerfest.derby.POSITION", 0);
        String drinkID = intent.getStringExtra("uk.co.ELVOVIK.beerfest.derby.DRINK_ID");
        drinkShortlist = false;
        drinkTried = false;
        drinkRecommended = false;
        recomendationChosen = false;
        shortlistedSet = new HashSet<>();
        triedSet = new HashSet<>();
        chosenSet = new HashSet<>();
        recommendedSet = new HashSet<>();
        userNotes = "";

        SharedPreferences prefs = this.getSharedPreferences(
                "uk.co.ELVOVIK.beerfest.derby", Context.MODE_PRIVATE);

        // The set returned by getStringSet must not be modified, so each present set is copied
        // into a new HashSet; a missing key keeps the empty set made above.
        if(prefs.getStringSet("shortlisted", null)!=null) {
            shortlistedSet = new HashSet<>(prefs.getStringSet("shortlisted", null));
        }
        if(prefs.getStringSet("tried", null)!=null) {
            triedSet = new HashSet<>(prefs.getStringSet("tried", null));
        }
        if(prefs.getStringSet("chosenRecommendation", null)!=null) {
            chosenSet = new HashSet<>(prefs.getStringSet("chosenRecommendation", null));
        }
        if(prefs.getStringSet("recommendations", null)!=null) {
            recommendedSet = new HashSet<>(prefs.getStringSet("recommendations", null));
        }


        // A final alias so the anonymous callback below can read preferences to load the saved
        // notes.
        final SharedPreferences prefs2 = prefs;
        final TextView shortlistButton = (TextView) findViewById(R.id.shortlist);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Drinks");
        query.fromLocalDatastore();
        query.getInBackground(drinkID, new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    drinkObject = object;
                    drinkName = object.getString("drinkName");
                    objectID = object.getObjectId();
                    TextView bbyLabel = (TextView) findViewById(R.id.brewedBy);
                    TextView blurbLabel = (TextView) findViewById(R.id.drinkBlurb);
                    TextView locLabel = (TextView) findViewById(R.id.location);
                    TextView abvLabel = (TextView) findViewById(R.id.abv);
                    TextView styleLabel = (TextView) findViewById(R.id.drinkStyle);
                    TextView kindLabel = (TextView) findViewById(R.id.drinkKind);
                    TextView nameLabel = (TextView) findViewById(R.id.drinkName);
                    final TextView flagsLabel = (TextView) findViewById(R.id.flags);
                    DrinkDataLoader loader = new DrinkDataLoader();
                    String styleString = loader.getStyleName(object.getInt("style"));
                    styleLabel.setText(styleString);
                    String kindString = "";
                    String kindStringID = String.valueOf(object.getNumber("brewtype"));
                    // Resource names are built as "k" plus the brewtype number, e.g. brewtype 3
                    // looks up string k3. A missing resource gives id 0, getString then throws
                    // NotFoundException, and the catch leaves kindString empty.
                    int id = getResources().getIdentifier("k" + kindStringID, "string", getPackageName());
                    try {
                        kindString = getString(id);
                    } catch (Resources.NotFoundException e1) {
                    }


                    String abvString = String.valueOf(object.getNumber("abv"));
                    String abvPCString = abvString + "%";
                    // At this point userNotes is still empty, so a tried drink first shows the
                    // no-notes text. The saved notes are loaded further down and updateTried runs
                    // again.
                    if(triedSet.contains(object.getObjectId())){
                        drinkTried = true;
                        updateTried();

                    }
                    if(shortlistedSet.contains(object.getObjectId())){
                        drinkShortlist = true;
                        shortlistButton.setText("This is on your shortlist");
                    }
                    // A thumb only shows once a choice was recorded: recommendedSet picks
                    // thumbs-up, otherwise thumbs-down.
                    if(chosenSet.contains(objectID)){
                        recomendationChosen = true;
                        TextView userRecommendation = (TextView) findViewById(R.id.userRecommendation);
                        userRecommendation.setVisibility(View.VISIBLE);
                        if(recommendedSet.contains(objectID)){
                            drinkRecommended = true;
                            TextView thunbsUpView = (TextView) findViewById(R.id.thumbsup);
                            thunbsUpView.setVisibility(View.VISIBLE);

                        }else{
                            TextView thumbsDownView = (TextView) findViewById(R.id.thumbsdown);
                            thumbsDownView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The adapter also greys rows on this same availability > 0 test.
                    if (object.getInt("availability") > 0) {
                        Toast.makeText(getApplicationContext(), "This drink may not currently be available", Toast.LENGTH_LONG).show();
                    }
                    nameLabel.setText(object.getString("drinkName"));
                    bbyLabel.setText(object.getString("breweryName"));
                    abvLabel.setText(abvPCString);
                    locLabel.setText(object.getString("breweryLocation"));
                    blurbLabel.setText(object.getString("blurb"));
                    kindLabel.setText(kindString);
                    TextView recsLabel = (TextView) findViewById(R.id.recommendations);
                    Number noOfRecs = object.getNumber("recommendations");
                    // A null count and any count below 1 get the same text, 1 gets the singular
                    // wording, and e.g. 3 gives "Recommended by 3 people".
                    if(noOfRecs==null){
                        recsLabel.setText("No one has recommended this yet");
                    }else if(noOfRecs.intValue()<1){
                        recsLabel.setText("No one has recommended this yet");
                    } else if(noOfRecs.intValue()==1){
                        recsLabel.setText("Recommended by 1 person");
                    }else {
                        recsLabel.setText("Recommended by " + noOfRecs + " people");
                    }

                    // Notes are stored under a key equal to the drink's object id, matching the
                    // putString in returnResults.
                    if(prefs2.getString(objectID, null)!=null){
                        userNotes = prefs2.getString(objectID, null);
                        updateTried();
                    }
                    ParseRelation flagRelation = object.getRelation("flags");
                    flagRelation.getQuery();
                    flagRelation.getQuery().findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                if (objects != null && !objects.isEmpty()) {
                                    String flags = new String();
                                    for (ParseObject object : objects) {
                                        String thisFlag = object.getString("name");
                                        // Each new flag name is placed in front of the text built
                                        // so far, so query results A, B, C display as "C, B, A".
                                        if (flags.length() > 0) {
                                            flags = thisFlag + ", " + flags;
                                        } else {
                                            flags = thisFlag;
                                        }
                                    }

                                    flagsLabel.setText(flags);
                                    flagsLabel.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } else {
                    Log.d("DETAIL", "error getting drink: " + e.getLocalizedMessage());
                }
            }
        });
        View.OnClickListener shortlistButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView pressedButton = (TextView) view;
                // The toggle changes only the label and the flag. The shortlist set is updated
                // when returnResults runs.
                if (drinkShortlist) {
                    drinkShortlist = false;
                    pressedButton.setText("Add this to your shortlist");
                } else {
                    pressedButton.setText("This is on your shortlist");
                    drinkShortlist = true;
                }
            }
        };
        shortlistButton.setOnClickListener(shortlistButtonClick);
        View.OnClickListener triedButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               presentTriedView();

            }
        };

        TextView triedButton = (TextView) findViewById(R.id.tried);
        triedButton.setOnClickListener(triedButtonClick);
    }
    /**
     * Changes the tried button text only when the drink is marked tried. Non-empty notes are shown
     * after a heading, and empty notes get a prompt to tap again.
     */
    public void updateTried(){
        if(triedSet!=null) {
            TextView triedButton = (TextView) findViewById(R.id.tried);
            if (drinkTried) {

                if (userNotes.length() > 0) {
                    triedButton.setText("Your notes...\n" + userNotes);

                } else {
                    triedButton.setText("You tried this drink, but left no notes. Tap here to change.");
                }

            }
        }
    }
    public void presentTriedView(){
        // The drink counts as tried as soon as the dialog opens, even if the user then dismisses
        // it without changes.
        drinkTried = true;
        RecommendView dialog = new RecommendView();
        dialog.drinkName = drinkName;
        dialog.recommended = drinkRecommended;
        dialog.chosenRecommendation = recomendationChosen;
        dialog.notes = userNotes;
        dialog.show(getFragmentManager(), "RecommendView");
    }


    @Override
    public void onRecommendationChosen(RecommendView dialog){
        recomendationChosen = true;
        drinkRecommended = dialog.recommended;
        TextView userRecommendation = (TextView) findViewById(R.id.userRecommendation);
        userRecommendation.setVisibility(View.VISIBLE);
        if(drinkRecommended){
            // a drink nobody has recommended yet may have no count stored
            Number currentRecs = drinkObject.getNumber("recommendations");
            // Takes the stored count, or 0 when none is stored, and adds one, e.g. 4 becomes 5 and
            // no count becomes 1. saveInBackground then sends the new count.
            Number newRecs = (currentRecs == null ? 0 : currentRecs.intValue()) + 1;
            drinkObject.put("recommendations", newRecs);
            drinkObject.saveInBackground();
            TextView thunbsUpView = (TextView) findViewById(R.id.thumbsup);
            thunbsUpView.setVisibility(View.VISIBLE);
            // Reads back the value just put, so it is at least 1 here and the "no one" text is not
            // needed.
            Number noOfRecs = drinkObject.getNumber("recommendations");
            TextView recsLabel = (TextView) findViewById(R.id.recommendations);
            if(noOfRecs.intValue()==1){
                recsLabel.setText("Recommended by 1 person");
            }else {
                recsLabel.setText("Recommended by " + noOfRecs + " people");
            }


        }else{
            TextView thumbsDownView = (TextView) findViewById(R.id.thumbsdown);
            thumbsDownView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRecommendViewDismissed(RecommendView dialog){
        userNotes = dialog.notes;
        updateTried();
    }
    @Override
    public void onDialogPositiveClick(RecommendView dialog) {
        dialog.dismiss();
    }

    @Override
    public boolean onNavigateUp() {
        super.onNavigateUp();
        returnResults();
        finish();
        return true;
    }

    @Override
    public void onBackPressed(){
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        returnResults();
        super.onBackPressed();
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Also persists on pause, so state is saved when the activity leaves the screen without
        // back or up.
        returnResults();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        returnResults();
        finish();

        return true;
    }

    /**
     * Applies the in-memory flags to the id sets and writes every set plus the notes. Shortlist
     * and tried ids are added or removed to match the flags. Recommended and chosen ids are only
     * ever added, so a recorded choice stays stored. The result carries back the position received
     * in onCreate.
     */
    public void returnResults(){
        if (drinkShortlist) {
            shortlistedSet.add(objectID);
        } else {
            shortlistedSet.remove(objectID);
        }
        if (drinkTried) {
            triedSet.add(objectID);
        } else {
            triedSet.remove(objectID);
        }
        if (drinkRecommended) {
            recommendedSet.add(objectID);
        }
        if (recomendationChosen) {
            chosenSet.add(objectID);
        }
        SharedPreferences prefs = this.getSharedPreferences(
                "uk.co.ELVOVIK.beerfest.derby", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putStringSet("shortlisted", shortlistedSet);
        e.putStringSet("tried", triedSet);
        e.putStringSet("chosenRecommendation", chosenSet);
        e.putStringSet("recommendations", recommendedSet);
        e.putString(objectID, userNotes);
        // apply writes the preferences asynchronously, so no disk write blocks the activity
        // closing.
        e.apply();
        Intent intentResult = new Intent();
        intentResult.putExtra("uk.co.ELVOVIK.beerfest.derby.POSITION", position);
        setResult(1, intentResult);
    }
    /**
     * Rounds through BigDecimal using an int rounding-mode constant, e.g. 4.25, precision 1,
     * BigDecimal.ROUND_HALF_UP gives 4.3. new BigDecimal(double) uses the exact binary value, so
     * inputs that binary cannot hold exactly may round differently than the decimal text suggests.
     */
    public static double round(double unrounded, int precision, int roundingMode)
    {
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(precision, roundingMode);
        return rounded.doubleValue();
    }

}
