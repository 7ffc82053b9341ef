/*
 * Contract for analytics. It covers session start and end, page views, and events named by string
 * resource id or by literal name, optionally with one key-value extra, a map of extras or the
 * user's state. It also records the user id, video completion, content selection, and gamification
 * points added or removed.
 */
package com.prinorix.analytics;

import android.content.Context;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.ConfigurationManager;

import java.util.Map;

public interface FlurryAnalyticsManager {

	void init();
	void onStartSession();
	void onEndSession();
	void onPageView();

	void logEvent(int eventNameRes);
	void logEvent(String eventName);
	void logEventWithUserState(int eventNameRes);
	void logEvent(int eventNameRes, String extraKey, String extraValue);
	void logEvent(int eventNameRes, Map<String, String> infoMap);
	void setUserId(String userId);
	void logVideoFinished(int position, int duration);
	void logSelectContentEvent(int eventNameRes, CODESContentObject item);

	void addPoints(Context context, ConfigurationManager.Gamification gamification);
	void removePoints(Context context, ConfigurationManager.Gamification gamification);
}
