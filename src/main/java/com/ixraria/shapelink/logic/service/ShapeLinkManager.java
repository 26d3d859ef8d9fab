/*
 * Holds the React context so a logout can wipe the stored login, clear the ApiUtils token storage
 * and restart the current activity. The constructor must run before
 * ShapeLinkService.getPreferences is used, because it supplies that class's context.
 */
package com.ixraria.shapelink.logic.service;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.ixraria.shapelink.logic.reactnativebridge.ApiUtils;

public class ShapeLinkManager {

	public static ShapeLinkManager latest;

	private ReactApplicationContext mContext;

	public ShapeLinkManager(ReactApplicationContext context) {
		mContext = context;
		ShapeLinkService.mContext = context;
		latest = this;
	}

	public void logoutAndGotoLogin() {
		ShapeLinkService.getPreferences().edit().putString("username", null).putString("token", null).putString("user_id", null).commit();
		new ApiUtils(mContext).clearOldTokenStorage();

		// With no token stored, this opens on the login
		Activity a = mContext.getCurrentActivity();
		// Without a foreground activity the login is still cleared, but nothing restarts.
		if (a != null)
			a.startActivity(new Intent(a, a.getClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}
}
