/*
 * Displays one content object's thumbnail, name and description, taken from a serialized argument.
 * A factory stores the object through arguments, onCreate reads it back into the shared object
 * field, and onViewCreated fills the inflated layout. getDescription is the hook that subclasses
 * override to change only the body text.
 */
package com.prinorix.ui.base.rows;

import android.graphics.Color;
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
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;

/**
 * The description panel of an object, shown in place of a row's items: thumbnail, name and
 * description. A tap closes it.
 */
public class BaseDescriptionFragment extends Fragment {

    /**
     * The bundle key that arguments writes and onCreate reads; subclass factories go through the
     * same key via arguments.
     */
    protected static final String PARAM_OBJECT = "param_object";

    /**
     * Null until onCreate reads the arguments, and it stays null when they are missing, in which
     * case onViewCreated leaves the layout unfilled.
     */
    protected CODESContentObject object;

    public static BaseDescriptionFragment newInstance(CODESContentObject object) {
        BaseDescriptionFragment fragment = new BaseDescriptionFragment();
        fragment.setArguments(arguments(object));
        return fragment;
    }

    /**
     * Protected so subclass factories, such as the episode one, build the same bundle;
     * putSerializable requires the object to be Serializable.
     */
    protected static Bundle arguments(CODESContentObject object) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_OBJECT, object);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            object = (CODESContentObject) getArguments().getSerializable(PARAM_OBJECT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an object, the layout stays as inflated and no tap listener is set.
        if (object == null) {
            return;
        }
        // Falls back to white when no theme is configured; the title and the body share this one
        // color.
        int textColor = ConfigurationManager.getTheme().map(Theme::getTextColor).orElse(Color.WHITE);
        TextView title = view.findViewById(R.id.descriptionTitle);
        TextView text = view.findViewById(R.id.descriptionText);
        title.setText(object.getName());
        title.setTextColor(textColor);
        text.setText(getDescription());
        text.setTextColor(textColor);
        App.graph().imageManager().displayImage(object.getThumbnailUrl(), view.findViewById(R.id.descriptionImage));
        // requireFragmentManager throws if the fragment is no longer attached when the tap
        // arrives; otherwise the top back stack entry is popped.
        view.setOnClickListener(v -> requireFragmentManager().popBackStack());
    }

    /**
     * Called only after onViewCreated has checked that object is non-null, so overrides may use it
     * directly.
     */
    protected String getDescription() {
        return object.getDescription();
    }
}
