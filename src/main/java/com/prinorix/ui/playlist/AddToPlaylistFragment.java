package com.prinorix.ui.playlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.prinorix.entity.UserInfo;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.network.RequestExecutor.DataRequestParameters;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.request.ApiRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * Adds an item to the playlist the user names: POST "playlist_add" (id, playlist) to the server, then
 * PlaylistUpdatedEvent and back.
 */
public class AddToPlaylistFragment extends Fragment {

    private static final String ARG_OBJECT = "object";

    public static AddToPlaylistFragment newInstance(CODESObject object) {
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        Bundle args = new Bundle();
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
        CODESObject object = (CODESObject) requireArguments().getSerializable(ARG_OBJECT);
        if (object instanceof CODESContentObject) {
            ((TextView) view.findViewById(R.id.playlist_item_name)).setText(((CODESContentObject) object).getName());
        }
        EditText name = view.findViewById(R.id.playlist_name);
        view.findViewById(R.id.playlist_add).setOnClickListener(v -> {
            String playlist = name.getText().toString().trim();
            if (!TextUtils.isEmpty(playlist) && object instanceof CODESContentObject) {
                add(((CODESContentObject) object).getId(), playlist);
            }
        });
        view.findViewById(R.id.playlist_cancel).setOnClickListener(v -> close());
    }

    private void add(String id, String playlist) {
        DataRequestParameters parameters = new DataRequestParameters()
                .setAllowCaching(false)
                .addParameter("id", id)
                .addParameter("playlist", playlist);
        UserInfoLiveData.instance().getUserInfo().map(UserInfo::getAuthToken)
                .ifPresent(token -> parameters.addHeader("Authorization", "Bearer " + token));
        App.graph().requestExecutor().loadAsync(new ApiRequest("playlist_add", "POST"), parameters, json -> json,
                this::onAdded);
    }

    private void onAdded(ResponseContainer<?> container) {
        try {
            container.getData();
            EventBus.getDefault().post(new PlaylistUpdatedEvent(true));
            close();
        } catch (DataRequestException e) {
            if (getContext() != null) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void close() {
        if (isAdded()) {
            requireFragmentManager().popBackStack("addToPlayList", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
