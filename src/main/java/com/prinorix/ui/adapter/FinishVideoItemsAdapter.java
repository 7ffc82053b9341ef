/*
 * Shows suggested videos with wide-screen thumbnails and turns the generic item listener into a
 * single callback that receives content items only. Login alerts raised by the holders are
 * ignored.
 */
package com.prinorix.ui.adapter;

import android.view.View;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;

import java.util.List;

/**
 * The suggested videos shown when a video finishes; a tap hands the item to the listener.
 */
public class FinishVideoItemsAdapter extends GeneralRecyclerItemsAdapter {

    public interface OnItemClickListener {
        void onItemClick(CODESContentObject object);
    }

    public FinishVideoItemsAdapter(OnItemClickListener clickListener) {
        super(new Listener() {
            @Override
            public void onItemClicked(View view, CODESObject object) {
                // Clicks on objects that are not content items never reach clickListener.
                if (object instanceof CODESContentObject) {
                    clickListener.onItemClick((CODESContentObject) object);
                }
            }

            @Override
            public void showLoginAlert(int titleRes, int eventRes) {
            }
        }, new AdapterParameters.Builder().wideScreenMode(true).build());
    }

    /**
     * clear resets paging and selection and sends no notification, so the notifyDataSetChanged
     * after the refill is what redraws the list.
     */
    public void updateData(List<? extends CODESContentObject> data) {
        clear();
        addAllItems(data);
        notifyDataSetChanged();
    }
}
