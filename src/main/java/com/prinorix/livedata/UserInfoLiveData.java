package com.prinorix.livedata;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.prinorix.entity.UserInfo;

import java8.util.Optional;
import timber.log.Timber;

/**
 * The signed-in user; null while signed out. The static getters read the latest update at once,
 * observers get it on the main thread.
 */
public class UserInfoLiveData extends LiveData<UserInfo> {
    private static final UserInfoLiveData INSTANCE = new UserInfoLiveData();

    private volatile UserInfo userInfo;

    private UserInfoLiveData() {
    }

    public static UserInfoLiveData instance() {
        return INSTANCE;
    }

    public static void updateUserInfo(UserInfo userInfo) {
        Timber.d("updateUserInfo %s", userInfo);
        INSTANCE.userInfo = userInfo;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            INSTANCE.setValue(userInfo);
        } else {
            INSTANCE.postValue(userInfo);
        }
    }

    public Optional<UserInfo> getUserInfo() {
        return Optional.ofNullable(userInfo);
    }

    public static boolean isLoggedIn() {
        return INSTANCE.userInfo != null;
    }

    public static boolean isPremiumUser() {
        return INSTANCE.getUserInfo().map(UserInfo::isPremium).orElse(false);
    }

    /**
     * The user state sent with analytics events: "premium", "registered" or "anonymous".
     */
    public static String getUserState() {
        if (isPremiumUser()) {
            return "premium";
        }
        return isLoggedIn() ? "registered" : "anonymous";
    }
}
