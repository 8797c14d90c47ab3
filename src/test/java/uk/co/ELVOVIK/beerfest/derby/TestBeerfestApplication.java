package uk.co.ELVOVIK.beerfest.derby;

import com.parse.ParseTestReset;

// The app's Application as Robolectric makes it for each test: Parse and the filter's ticks start afresh.
public class TestBeerfestApplication extends BeerfestApplication {

    @Override
    public void onCreate() {
        // Both run before super.onCreate, which sets Parse up again.
        ParseTestReset.reset();
        DataHolder.checkedChildren.clear();
        super.onCreate();
    }
}
