// Stand-in for the Android support library's AppCompatActivity, which no registry here serves:
// a plain Activity, which is all that the app's activities use of it.
package android.support.v7.app;

/**
 * Here a plain Activity, unlike the library's, which extends FragmentActivity.
 */
public class AppCompatActivity extends android.app.Activity {
}
