package uk.co.ELVOVIK.beerfest.derby;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.parse.Parse;

public class BeerfestApplication extends Application {

    // the app's context, for what is made without one
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so DrinkDataLoader can reach the app's strings without a context of its own.
        context = this;
        // Parse reads the app id and client key from the manifest; its server and local datastore are set here
        try {
            // Needs the manifest's meta-data; with none at all, metaData is null and this throws.
            String server = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.parse.SERVER_URL");
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .server(server)
                    .enableLocalDataStore()
                    .build());
        } catch (PackageManager.NameNotFoundException e) {
            // Without its own package info the app cannot start, so it fails here.
            throw new IllegalStateException(e);
        }
    }
}
