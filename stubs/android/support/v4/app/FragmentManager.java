// Stands in for the Android support library (Google-only, not served): SmartRefreshLayout 2.x on Maven Central is built against it; each type hands on to its AndroidX twin.
package android.support.v4.app;

import java.util.List;

public abstract class FragmentManager {
    public abstract List<Fragment> getFragments();
}
