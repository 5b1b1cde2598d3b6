// Stand-in for FlexibleAdapter's SmoothScrollGridLayoutManager (support-library flavour): a plain
// GridLayoutManager. Written for this app.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class SmoothScrollGridLayoutManager extends GridLayoutManager {

    public SmoothScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
