// Stands in for the Android support library (Google-only, not served): SmartRefreshLayout 2.x on Maven Central is built against it; each type hands on to its AndroidX twin.
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
}
