/*
 * Robolectric tests drive ApiUtils through its package. They check its name and constants, how
 * OAuth tokens reach the "api" and "login" stores, logout with and without a manager, and waiting
 * on a token refresh. Each promise stores its resolved value in mResult.
 */
package com.ixraria.shapelink.logic.reactnativebridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixraria.shapelink.logic.service.ShapeLinkManager;
import com.ixraria.shapelink.logic.service.ShapeLinkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

	ReactApplicationContext mContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
	ApiUtils mApi = (ApiUtils) new ApiUtilsPackage().createNativeModules(mContext).get(0);
	/**
	 * Field order matters: ShapeLinkService only has a context once the line above has built the
	 * module.
	 */
	SharedPreferences mStorage = mContext.getSharedPreferences("api", 0), mLogin = ShapeLinkService.getPreferences();
	Activity mActivity = Robolectric.setupActivity(Activity.class);
	/**
	 * This sentinel tells a promise that never resolved apart from one resolved with null.
	 */
	Object mResult = "unresolved";

	PromiseImpl promise() {
		return new PromiseImpl(args -> mResult = args[0], null);
	}

	@Test
	public void registers() {
		assertEquals("ApiUtils", mApi.getName());
		assertEquals(541, mApi.getConstants().get("buildNumber"));
	}

	@Test
	public void signsIn() {
		mApi.putOauthTokens("a", "r", 9, promise());
		// With no resumed activity the tokens are still stored, and the expiry of 9 is kept
		// unchanged.
		assertNull(mResult);
		assertEquals(9, mStorage.getLong("token_expires", 0));

		mContext.onHostResume(mActivity);
		// An expiry of 0 is expected to become two hours (7200000 ms) from now, within one second.
		mApi.putOauthTokens("a", "r", 0, promise());
		assertEquals(System.currentTimeMillis() + 7200000, mStorage.getLong("token_expires", 0), 1000);
		assertEquals("a", mLogin.getString("token", null));
		assertEquals("me", mLogin.getString("user_id", null));
	}

	@Test
	public void readsAndClearsTokens() {
		mApi.putOauthTokens("a", "r", 9, promise());
		mApi.getOauthToken(promise());
		assertEquals("a", mResult);
		mApi.getRefreshToken(promise());
		assertEquals("r", mResult);

		mApi.clearOldTokenStorage();
		mApi.getOauthToken(promise());
		assertNull(mResult);
		// The default of 9 is not returned, so clearing stores 0 rather than removing the key.
		assertEquals(0, mStorage.getLong("token_expires", 9));
	}

	@Test
	public void logsOut() {
		mContext.onHostResume(mActivity);
		mApi.putOauthTokens("a", "r", 9, promise());
		mApi.logOut();
		assertNull(mLogin.getString("token", null));
		assertNull(mStorage.getString("refresh_token", null));
		assertNotNull(shadowOf(mActivity).getNextStartedActivity());

		mApi.putOauthTokens("a", "r", 9, promise());
		// With no manager, logOut still clears user_id but leaves the "api" token and starts no
		// activity.
		ShapeLinkManager.latest = null;
		mApi.logOut();
		assertNull(mLogin.getString("user_id", null));
		assertEquals("a", mStorage.getString("token", null));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void waitsForRefresh() {
		// A delayed task stores a new token after 300 ms and clears the flag, so the wait must
		// block until then and resolve true.
		ApiUtils.setRefreshingToken(true);
		CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS).execute(() -> {
			mStorage.edit().putString("token", "new").commit();
			ApiUtils.setRefreshingToken(false);
		});
		mApi.waitForTokenRefresh(promise());
		assertEquals(true, mResult);
		assertEquals("new", mStorage.getString("token", null));

		// With no refresh pending it resolves false at once.
		mApi.waitForTokenRefresh(promise());
		assertEquals(false, mResult);
	}
}
