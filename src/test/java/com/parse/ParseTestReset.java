package com.parse;

// Parse keeps its setup in statics, which outlive each test's Application: this clears them before Parse is set up again.
public class ParseTestReset {

    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // If destroy fails with a NullPointerException, the plugins are still cleared.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
        Parse.setLocalDatastore(null);
    }
}
