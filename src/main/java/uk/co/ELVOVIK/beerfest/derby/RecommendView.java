/*
 * Dialog for the notes and the one-time thumbs up or down on a drink. The host activity sets
 * drinkName, notes and chosenRecommendation before the view is made, and it must implement
 * RecommendViewListener. The listener is told when a thumb is chosen, when Done is pressed and
 * when the dialog is dismissed. On dismiss the typed text is copied into notes before the listener
 * runs, so the listener can read it from the dialog.
 */
package uk.co.ELVOVIK.beerfest.derby;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class RecommendView extends DialogFragment {

    public interface RecommendViewListener {
        void onRecommendationChosen(RecommendView dialog);
        void onRecommendViewDismissed(RecommendView dialog);
        void onDialogPositiveClick(RecommendView dialog);
    }

    public String drinkName, notes;
    public Boolean recommended, chosenRecommendation;
    private EditText notesBox;
    private RecommendViewListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_view, container, false);
        // The activity is cast to the listener here, so a host without it fails with
        // ClassCastException when the view is made.
        listener = (RecommendViewListener) getActivity();
        ((TextView) view.findViewById(R.id.recommendDrinkName)).setText(drinkName);
        notesBox = (EditText) view.findViewById(R.id.notes);
        notesBox.setText(notes);

        // a drink is recommended once: the thumbs show until one is chosen
        final View thumbs = view.findViewById(R.id.thumbs);
        if (chosenRecommendation) {
            thumbs.setVisibility(View.GONE);
        }
        View.OnClickListener thumbClick = new View.OnClickListener() {
            @Override
            public void onClick(View thumb) {
                // recommended is true for the up thumb and false for the down one, and
                // chosenRecommendation then hides the thumbs on any later opening.
                recommended = thumb.getId() == R.id.recommendUp;
                chosenRecommendation = true;
                thumbs.setVisibility(View.GONE);
                listener.onRecommendationChosen(RecommendView.this);
            }
        };
        view.findViewById(R.id.recommendUp).setOnClickListener(thumbClick);
        view.findViewById(R.id.recommendDown).setOnClickListener(thumbClick);
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                listener.onDialogPositiveClick(RecommendView.this);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        notes = notesBox.getText().toString();
        listener.onRecommendViewDismissed(this);
        super.onDismiss(dialog);
    }
}
