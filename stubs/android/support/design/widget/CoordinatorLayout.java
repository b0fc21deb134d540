// Stands in for the support design library's CoordinatorLayout (Google-only, not served), which
// SmartRefreshLayout 2.x looks for around its content; the app's layouts hold none.
package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
