/*
 * Shows a profile in one of two modes, chosen by the factory used. One takes a fixed UserInfo
 * passed as an argument. The other has no user argument and shows the value of the shared user
 * live data, redrawn on each change. showUser fills the same three views in both modes and shows a
 * signed-out text when given no user.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.configuration.Section;

/**
 * A user's profile: avatar, screen name and email. Made for a section, it shows the signed-in user and
 * follows sign-in and sign-out.
 */
public class UserProfileFragment extends Fragment {

    private static final String ARG_USER = "user";
    private static final String ARG_SECTION = "section";
    private static final String ARG_PAGE = "page";

    public static Fragment newInstance(UserInfo userInfo) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Section mode: there is no user argument, so onViewCreated follows the live data.
     */
    public static Fragment newInstance(Section section, int currentPage) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, section);
        args.putInt(ARG_PAGE, currentPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserInfo user = (UserInfo) requireArguments().getSerializable(ARG_USER);
        if (user != null) {
            showUser(view, user);
        } else {
            // Observing with the view's lifecycle owner stops updates once the view is destroyed
            // and delivers the current value when the observer becomes active.
            UserInfoLiveData.instance().observe(getViewLifecycleOwner(), info -> showUser(view, info));
        }
    }

    private void showUser(View view, @Nullable UserInfo user) {
        TextView name = view.findViewById(R.id.profile_name);
        TextView email = view.findViewById(R.id.profile_email);
        ImageView avatar = view.findViewById(R.id.profile_avatar);
        // Clearing the email and avatar here keeps nothing of a previously shown user.
        if (user == null) {
            name.setText(R.string.profile_signed_out);
            email.setText(null);
            avatar.setImageDrawable(null);
            return;
        }
        // An empty screen name falls back to the username.
        name.setText(TextUtils.isEmpty(user.getScreenName()) ? user.getUsername() : user.getScreenName());
        email.setText(user.getEmail());
        // With no avatar URL, the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            App.graph().imageManager().displayImage(user.getAvatar(), avatar);
        }
    }
}
