/*
 * Lets the user put one content item into a playlist or take it out, then closes itself.
 * onViewCreated wires the name field, the remove button and a list filled from a GET of the user's
 * playlists. Each of these ends in send, which POSTs the add or remove request. onSent then checks
 * the reply, updates the local content manager to match and pops the screen; a failed request
 * shows its message and leaves the screen open.
 */
package com.prinorix.ui.playlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor.DataRequestParameters;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Adds an item to one of the user's playlists ("playlists" from the server) or to a new one the
 * user names: POST "playlist_add" (id, playlist); an item already in a playlist can be removed
 * from them: POST "playlist_remove" (id). The local list follows, then back.
 */
public class AddToPlaylistFragment extends Fragment {

    private static final String ARG_OBJECT = "object";

    public static AddToPlaylistFragment newInstance(CODESObject object) {
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        Bundle args = new Bundle();
        // The item travels as a Serializable argument, so it is kept when the fragment is
        // recreated.
        args.putSerializable(ARG_OBJECT, object);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_to_playlist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wired before the type check, so cancel still closes the screen when the argument is not
        // a content object; the other controls then stay unwired.
        view.findViewById(R.id.playlist_cancel).setOnClickListener(v -> close());
        CODESObject object = (CODESObject) requireArguments().getSerializable(ARG_OBJECT);
        if (!(object instanceof CODESContentObject)) {
            return;
        }
        CODESContentObject content = (CODESContentObject) object;
        ((TextView) view.findViewById(R.id.playlist_item_name)).setText(content.getName());
        EditText name = view.findViewById(R.id.playlist_name);
        view.findViewById(R.id.playlist_add).setOnClickListener(v -> {
            // The typed name is trimmed, and an empty or blank name sends nothing.
            String playlist = name.getText().toString().trim();
            if (!TextUtils.isEmpty(playlist)) {
                send(content, playlist);
            }
        });
        View remove = view.findViewById(R.id.playlist_remove);
        // Remove is offered only for an item already marked as in a playlist.
        remove.setVisibility(content.isAddedToPlaylist() ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(v -> send(content, null));
        ListView playlists = view.findViewById(R.id.playlist_list);
        App.graph().requestExecutor().loadDataAsync(new ApiRequest("playlists", "GET"),
                new DataRequestParameters().setAllowCaching(false), (ContentResponseContainer<CODESObject> container) -> {
                    List<String> names = new ArrayList<>();
                    // A failed load is logged, and the list is then set with whatever names were
                    // gathered.
                    try {
                        for (CODESObject playlist : container.getData().getObjects()) {
                            names.add(((CODESContentObject) playlist).getName());
                        }
                    } catch (DataRequestException e) {
                        Timber.w(e, "playlists not loaded");
                    }
                    // The reply may arrive after the fragment is detached; then no adapter is set.
                    if (getContext() != null) {
                        playlists.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                        // A tap sends the tapped playlist's name, the same path a typed name
                        // takes.
                        playlists.setOnItemClickListener((parent, item, position, id) -> send(content, names.get(position)));
                    }
                });
    }

    /**
     * Adds the item to the playlist, or removes it from the user's playlists when playlist is null.
     */
    private void send(CODESContentObject content, @Nullable String playlist) {
        // The same parameter chain serves both requests; for a removal, playlist is null.
        DataRequestParameters parameters = new DataRequestParameters()
                .setAllowCaching(false)
                .addParameter("id", content.getId())
                .addParameter("playlist", playlist);
        // The null test picks the endpoint: null gives playlist_remove and a name gives
        // playlist_add. The reply is passed through unparsed, and onSent is told which of the two
        // was sent.
        App.graph().requestExecutor().loadAsync(new ApiRequest(playlist != null ? "playlist_add" : "playlist_remove", "POST"),
                parameters, json -> json, container -> onSent(container, content, playlist != null));
    }

    private void onSent(ResponseContainer<?> container, CODESContentObject content, boolean added) {
        try {
            // Called only for its exception: a failed request throws here, skipping the local
            // update and the close.
            container.getData();
            if (added) {
                App.graph().localContentManager().addToPlaylist(content);
            } else {
                App.graph().localContentManager().removeFromPlaylist(content.getId());
            }
            close();
        } catch (DataRequestException e) {
            if (getContext() != null) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void close() {
        if (isAdded()) {
            // Pops every entry down to and including the one named addToPlayList. It is skipped
            // when detached, since requireFragmentManager would then throw.
            requireFragmentManager().popBackStack("addToPlayList", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
