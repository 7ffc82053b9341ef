/*
 * Keeps the content items of one list, binds each one to a holder, and tracks a TV-style selection
 * that moves one step at a time. Subclasses create the holders; this class only calls update and
 * showDetails on them. Paging works through a one-shot flag: once setLoadMoreNeeded(true,
 * listener) is called, binding the last position asks the listener once for more items and then
 * clears the flag.
 */
package com.prinorix.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.adapter.holder.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one list, the row they belong to, the count received from the server (for paging)
 * and the selected item (TV). Binding the last item asks the load-more listener for the next page,
 * once per setLoadMoreNeeded(true, ...).
 */
public abstract class BaseItemsAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    /**
     * What the items tell the screen that shows them.
     */
    public interface Listener {
        void onItemClicked(View view, CODESObject object);

        void showLoginAlert(int titleRes, int eventRes);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds only CODESContentObject entries, because addItem drops every other kind of object.
     */
    protected final List<CODESContentObject> items = new ArrayList<>();
    protected final Listener listener;
    protected Row row;
    /**
     * The adapter only stores this value for callers to read. It is reset to 0 by clear and is
     * never compared with items.size() here.
     */
    private int totalAdapterSize;
    private boolean loadMoreNeeded;
    private LoadMoreListener loadMoreListener;
    private boolean focusedRow;
    private int selectedItemPosition;

    protected BaseItemsAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
        // Only the focused row shows a selected cell. With focusedRow false, every cell binds as
        // unselected whatever selectedItemPosition holds.
        boolean selected = focusedRow && position == selectedItemPosition;
        holder.update(position, items.get(position), row);
        holder.showDetails(selected);
        // With 10 items, binding position 9 triggers the load and clears the flag, so scrolling
        // back and forth can't request the same page twice. An empty list is never bound, so it
        // never triggers a load.
        if (loadMoreNeeded && loadMoreListener != null && position >= items.size() - 1) {
            loadMoreNeeded = false;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CODESContentObject getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    public void addItem(CODESObject item) {
        if (item instanceof CODESContentObject) {
            items.add((CODESContentObject) item);
        }
    }

    public void addAllItems(List<? extends CODESObject> newItems) {
        for (CODESObject item : newItems) {
            addItem(item);
        }
    }

    /**
     * Sends no notify call, so the caller must notify after refilling, as
     * FinishVideoItemsAdapter.updateData does. The load-more listener and focusedRow stay as they
     * were.
     */
    public void clear() {
        items.clear();
        totalAdapterSize = 0;
        loadMoreNeeded = false;
        selectedItemPosition = 0;
    }

    /**
     * Replaces the copy of the item with the same id, e.g. the item now playing; null is ignored.
     */
    public void updateItem(CODESContentObject item) {
        if (item == null || item.getId() == null) {
            return;
        }
        // The loop keeps going after a match, so every entry with the same id and type is
        // replaced. An id match with a different type is left alone.
        for (int i = 0; i < items.size(); i++) {
            if (item.getId().equals(items.get(i).getId()) && items.get(i).getType() == item.getType()) {
                items.set(i, item);
                notifyItemChanged(i);
            }
        }
    }

    public void setRow(Row row) {
        this.row = row;
    }

    public int getTotalAdapterSize() {
        return totalAdapterSize;
    }

    public void setTotalAdapterSize(int totalAdapterSize) {
        this.totalAdapterSize = totalAdapterSize;
    }

    public void setLoadMoreNeeded(boolean loadMoreNeeded, LoadMoreListener listener) {
        this.loadMoreNeeded = loadMoreNeeded;
        this.loadMoreListener = listener;
    }

    public void setFocusedRow(boolean focusedRow) {
        this.focusedRow = focusedRow;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Both the old and the new positions are notified so they rebind and showDetails moves the
     * highlight. With 3 items and the selection at 2, nothing changes.
     */
    public void nextSelectedPosition() {
        if (selectedItemPosition < items.size() - 1) {
            notifyItemChanged(selectedItemPosition);
            selectedItemPosition++;
            notifyItemChanged(selectedItemPosition);
        }
    }

    public void prevSelectedPosition() {
        if (selectedItemPosition > 0) {
            notifyItemChanged(selectedItemPosition);
            selectedItemPosition--;
            notifyItemChanged(selectedItemPosition);
        }
    }

    /**
     * Returns null when the list is empty or was cleared below the selected index, for example
     * selection 0 with no items.
     */
    public CODESContentObject getSelectedItem() {
        return selectedItemPosition < items.size() ? items.get(selectedItemPosition) : null;
    }
}
