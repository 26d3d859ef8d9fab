/*
 * Copies the token from the activity's "api" preferences into the shared "login" store, together
 * with the given user id.
 */
package com.ixraria.shapelink.ui.util;

import android.app.Activity;
import android.content.Context;

import com.ixraria.shapelink.logic.service.ShapeLinkManager;
import com.ixraria.shapelink.logic.service.ShapeLinkService;

public class Utilities {

	// Loads the signed-in user and token into the stored login
	public static void loadPreferences(ShapeLinkManager manager, String userId, Activity activity) {
		// A missing token is stored as null, which removes the "token" key from the login store.
		String token = activity.getSharedPreferences("api", Context.MODE_PRIVATE).getString("token", null);
		ShapeLinkService.getPreferences().edit().putString("user_id", userId).putString("token", token).commit();
	}
}
