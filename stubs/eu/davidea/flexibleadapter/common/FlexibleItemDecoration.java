// Stand-in for FlexibleAdapter's FlexibleItemDecoration (support-library flavour): an equal offset
// between the cells of a vertical list or grid, and on the edges that are switched on. Written for
// this app.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FlexibleItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private int offset;
    private boolean leftEdge;
    private boolean topEdge;
    private boolean rightEdge;
    private boolean bottomEdge;

    public FlexibleItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public FlexibleItemDecoration withOffset(int dp) {
        offset = Math.round(dp * density);
        return this;
    }

    public FlexibleItemDecoration withLeftEdge(boolean enabled) {
        leftEdge = enabled;
        return this;
    }

    public FlexibleItemDecoration withTopEdge(boolean enabled) {
        topEdge = enabled;
        return this;
    }

    public FlexibleItemDecoration withRightEdge(boolean enabled) {
        rightEdge = enabled;
        return this;
    }

    public FlexibleItemDecoration withBottomEdge(boolean enabled) {
        bottomEdge = enabled;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int column = position % spanCount;
        int row = position / spanCount;

        // Every cell gets the same share of the row's horizontal spacing, so cells stay equally wide.
        int left = leftEdge ? offset : 0;
        int right = rightEdge ? offset : 0;
        int spacing = left + right + (spanCount - 1) * offset;
        int shareStart = column * spacing / spanCount;
        int shareEnd = (column + 1) * spacing / spanCount;
        outRect.left = left + column * offset - shareStart;
        outRect.right = shareEnd - shareStart - outRect.left;

        // Rows are one offset apart; the top and bottom edges follow their switches.
        outRect.top = row == 0 ? (topEdge ? offset : 0) : (bottomEdge ? 0 : offset);
        outRect.bottom = bottomEdge ? offset : 0;
    }
}
