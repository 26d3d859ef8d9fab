/*
 * React Native bridge module that exposes OAuth tokens kept in a private SharedPreferences store,
 * fixed build constants, and logout to JavaScript. Token reads first call waitForTokenRefresh,
 * which polls a static flag set through setRefreshingToken, so a read made during a refresh waits
 * for it to finish. putOauthTokens writes new tokens and then reloads the user's preferences.
 */
package com.ixraria.shapelink.logic.reactnativebridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixraria.shapelink.logic.service.ShapeLinkManager;
import com.ixraria.shapelink.logic.service.ShapeLinkService;
import com.ixraria.shapelink.ui.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ApiUtils extends ReactContextBaseJavaModule {

	private static final String STORAGE_NAME = "api";

	private static final String REFRESH_TOKEN = "refresh_token",
			OAUTH_TOKEN = "token",
			EXPIRES = "token_expires";

	private ReactApplicationContext mContext;

	public ApiUtils(ReactApplicationContext reactContext) {
		super(reactContext);

		mContext = reactContext;
	}

	@Override
	public String getName() {
		return "ApiUtils";
	}

	@Override
	public
	@Nullable
	Map<String, Object> getConstants() {
		HashMap<String, Object> constants = new HashMap<String, Object>();

		constants.put("buildNumber", 541);
		constants.put("version", "5.1.0");
		constants.put("appFlavour", "acme");
		constants.put("appId", "example.acme.acmeapp");

		return constants;
	}

	@ReactMethod
	public void getOauthToken(Promise p) {
		waitForTokenRefresh();
		// Resolves null when no access token has been stored or after clearOldTokenStorage has
		// run.
		p.resolve(mContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).getString(OAUTH_TOKEN, null));
	}

	@ReactMethod
	public void getRefreshToken(Promise p) {
		waitForTokenRefresh();
		p.resolve(mContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).getString(REFRESH_TOKEN, null));
	}

	@ReactMethod
	public void clearOldTokenStorage() {
		// commit writes synchronously, so the tokens are gone before this bridge call returns.
		mContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).edit().putString(OAUTH_TOKEN, null).putString(REFRESH_TOKEN, null).putLong(EXPIRES, 0).commit();
	}

	@ReactMethod
	public void putOauthTokens(String accessToken, String refreshToken, double expiresOn, Promise p) {
		// No expiry given: assume the token is valid for two hours
		if (expiresOn == 0) {
			expiresOn = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
		}

		// The JavaScript number arrives as a double and is cast to long milliseconds. Here apply
		// writes to disk asynchronously, but later in-process reads see the new values at once.
		mContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).edit().putString(OAUTH_TOKEN, accessToken).putString(REFRESH_TOKEN, refreshToken).putLong(EXPIRES, (long) expiresOn).apply();
		try {
			// Any Throwable from reloading preferences is ignored, so the promise still resolves
			// after the tokens are saved.
			Utilities.loadPreferences(ShapeLinkManager.latest, "me", mContext.getCurrentActivity());
		} catch (Throwable t) {
		}
		p.resolve(null);
	}

	@ReactMethod
	public void logOut() {
		// Uses the live manager when one exists. Otherwise it clears the login fields directly in
		// the service's preferences.
		ShapeLinkManager s = ShapeLinkManager.latest;

		if (s != null)
			s.logoutAndGotoLogin();
		else {
			SharedPreferences.Editor e = ShapeLinkService.getPreferences().edit();
			e.putString("username", null);
			e.putString("token", null);
			e.putString("user_id", null);
			e.commit();
		}
	}

	/**
	 * Static, so every module instance and plain Java callers share one refresh flag.
	 */
	private static boolean mRefreshingToken = false;

	@ReactMethod
	public void waitForTokenRefresh(Promise p) {
		// The flag is read before waiting because waitForTokenRefresh always resets it to false.
		boolean refreshing = mRefreshingToken;
		waitForTokenRefresh();

		p.resolve(refreshing);
	}

	// Blocks for at most 5 seconds while a token refresh is in progress, then clears the flag
	public static void waitForTokenRefresh() {
		int slept = 0;
		// This loop runs at most 25 times (25 × 200 ms = 5000 ms). The flag is then cleared even
		// if the refresh is still running.
		while (mRefreshingToken && slept < 5000) {
			slept += 200;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		mRefreshingToken = false;
	}

	@ReactMethod
	public static void setRefreshingToken(boolean b) {
		mRefreshingToken = b;
	}

	public static boolean isRefreshingToken() {
		return mRefreshingToken;
	}
}
