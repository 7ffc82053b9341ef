/*
 * Receives the outcome of a Facebook login: either an error message or the profile fields used for
 * registration.
 */
package com.prinorix.analytics;

import android.net.Uri;

public interface FacebookLoginCallback {

	void handleFacebookError(String message);
	void registerWithFacebook(String fname, String lname, String email, String facebookId,
                              Uri profilePicUri);

}
