// Stands in for the support design library (Google-only, not served): SmartRefreshLayout 2.x checks for these types; the app has none in its layouts.
package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
