package uk.co.ELVOVIK.beerfest.derby;

public class DrinkDataLoader {

    // a style's name, by Style's own rule, from the app's strings
    public String getStyleName(int style) {
        Style drinkStyle = new Style();
        // Needs BeerfestApplication.onCreate to have run; before that the context is null.
        drinkStyle.context = BeerfestApplication.context;
        drinkStyle.setID(style);
        return drinkStyle.name();
    }
}
