// Stand-in for FlexibleAdapter (support-library flavour): a RecyclerView adapter over IFlexible items
// with payload updates, selection and click / long-click / empty-view listeners. Written for this app.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        boolean onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnUpdateListener {
        void onUpdateEmptyView(int size);
    }

    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;
    protected OnUpdateListener mUpdateListener;

    private final List<T> mItems;
    private final List<Integer> mSelectedPositions = new ArrayList<>();

    public FlexibleAdapter(List<T> items) {
        mItems = new ArrayList<>(items);
    }

    /** Logging is not part of this stand-in. */
    public static void enableLogs(int level) {
    }

    /** Takes each kind of listener the object implements, replacing the previous one of that kind. */
    public void addListener(Object listener) {
        if (listener instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listener;
        }
        if (listener instanceof OnItemLongClickListener) {
            mItemLongClickListener = (OnItemLongClickListener) listener;
        }
        if (listener instanceof OnUpdateListener) {
            mUpdateListener = (OnUpdateListener) listener;
            mUpdateListener.onUpdateEmptyView(getItemCount());
        }
    }

    // ---- items ----

    public void addItems(int position, List<? extends T> items) {
        int oldCount = getItemCount();
        int start = Math.max(0, Math.min(position, oldCount));
        mItems.addAll(start, items);
        notifyItemRangeInserted(start, items.size());
        onCountChanged(oldCount);
    }

    public void updateDataSet(List<? extends T> items) {
        int oldCount = getItemCount();
        mItems.clear();
        mItems.addAll(items);
        mSelectedPositions.clear();
        notifyDataSetChanged();
        onCountChanged(oldCount);
    }

    public void updateItem(T item) {
        updateItem(item, null);
    }

    /** Replaces the item equal to the given one and rebinds its position with the payload. */
    public void updateItem(T item, Object payload) {
        int position = getGlobalPositionOf(item);
        if (position < 0) {
            return;
        }
        mItems.set(position, item);
        notifyItemChanged(position, payload);
    }

    public List<T> getCurrentItems() {
        return Collections.unmodifiableList(new ArrayList<>(mItems));
    }

    /** Null when no item is at that position. */
    public T getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    public int getGlobalPositionOf(IFlexible item) {
        return mItems.indexOf(item);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void onCountChanged(int oldCount) {
        if (mUpdateListener != null && oldCount != getItemCount()) {
            mUpdateListener.onUpdateEmptyView(getItemCount());
        }
    }

    // ---- selection ----

    public void toggleSelection(int position) {
        if (!mSelectedPositions.remove(Integer.valueOf(position))) {
            mSelectedPositions.add(position);
        }
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    /** The selected positions in ascending order. */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(mSelectedPositions);
        Collections.sort(positions);
        return positions;
    }

    public void clearSelection() {
        mSelectedPositions.clear();
    }

    public void removeAllSelectedItems() {
        int oldCount = getItemCount();
        List<Integer> positions = getSelectedPositions();
        mSelectedPositions.clear();
        for (int i = positions.size() - 1; i >= 0; i--) {
            int position = positions.get(i);
            if (position < mItems.size()) {
                mItems.remove(position);
                notifyItemRemoved(position);
            }
        }
        onCountChanged(oldCount);
    }

    // ---- RecyclerView plumbing ----

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (T item : mItems) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(view, this);
            }
        }
        throw new IllegalStateException("No item has the layout " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        mItems.get(position).bindViewHolder(this, holder, position, payloads);
    }
}
