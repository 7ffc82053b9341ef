/*
 * Attribution contract: initialize with an app GUID, link a user id, and report a completed
 * registration with its parameters.
 */
package com.prinorix.analytics;

import com.prinorix.entity.UserInfo;

import java.util.Map;

public interface KochavaManager {

	void init(String appGuid);

	void setIdentityLink(String userId);

	void registrationCompleteEvent(UserInfo userInfoEntity, Map<String, String> paramsMap);
}
