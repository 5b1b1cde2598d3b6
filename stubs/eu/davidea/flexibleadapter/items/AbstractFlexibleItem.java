// Stand-in for FlexibleAdapter's AbstractFlexibleItem (support-library flavour): the base class of
// the app's list items. Written for this app.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {
}
