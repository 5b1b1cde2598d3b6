// Stand-in for FlexibleAdapter's IFlexible (support-library flavour): an item that knows its layout,
// makes its view holder and binds it. Written for this app.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    /** The layout of this item; it is also its view type. */
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter adapter);

    /** payloads is empty for a full bind. */
    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List<Object> payloads);
}
