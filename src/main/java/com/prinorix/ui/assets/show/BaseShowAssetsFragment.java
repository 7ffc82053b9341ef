/*
 * Detail screen of a content object: it reads the object from its arguments, fills the title and,
 * when asked, the picture and description, and nests an AssetsRowFragment under "assets_rows" for
 * the object's children. Subclasses only add a factory or change the root orientation. With no
 * object in the arguments the inflated layout is left empty.
 */
package com.prinorix.ui.assets.show;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.ui.assets.lists.AssetsRowFragment;

/**
 * The detail screen of a show, collection or playlist: its header (picture, title, description) and the
 * row of its videos as cells, loaded page by page from the server ("videos" whose parentId is the
 * object's id). A video tapped in the row is routed.
 */
public abstract class BaseShowAssetsFragment extends Fragment {

    protected static final String ARG_OBJECT = "object";
    protected static final String ARG_SHOW_HEADER = "show_header";

    protected CODESContentObject contentObject;

    /**
     * Keeps the object and header flag in the arguments so they come back when the fragment is
     * recreated.
     */
    protected static <T extends BaseShowAssetsFragment> T withArguments(T fragment, CODESContentObject object,
                                                                       boolean showHeader, boolean playFirst) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJECT, object);
        args.putBoolean(ARG_SHOW_HEADER, showHeader);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the arguments hold no object; onViewCreated then does nothing.
        contentObject = (CODESContentObject) requireArguments().getSerializable(ARG_OBJECT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (contentObject == null) {
            return;
        }
        // Without the header only the image is hidden; the description view keeps whatever the
        // layout holds.
        if (requireArguments().getBoolean(ARG_SHOW_HEADER)) {
            App.graph().imageManager().displayImage(contentObject.getThumbnailUrl(), view.findViewById(R.id.assets_image));
            ((TextView) view.findViewById(R.id.assets_description)).setText(contentObject.getDescription());
        } else {
            view.findViewById(R.id.assets_image).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.assets_title)).setText(contentObject.getName());
        // The check stops a restored row from being added a second time after recreation.
        if (getChildFragmentManager().findFragmentById(R.id.assets_rows) == null) {
            // The video is null, so the row takes its parentId path and loads the object's
            // children page by page.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.assets_rows, AssetsRowFragment.newInstance(getString(R.string.rows_episodes_title), contentObject.getId(), null))
                    .commit();
        }
    }
}
