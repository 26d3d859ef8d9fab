/*
 * Gives static access to the private "login" preferences through a context that ShapeLinkManager's
 * constructor sets; calling it earlier throws a NullPointerException.
 */
package com.ixraria.shapelink.logic.service;

import android.content.Context;
import android.content.SharedPreferences;

public class ShapeLinkService {

	static Context mContext;

	// The app's stored login
	public static SharedPreferences getPreferences() {
		return mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
	}
}
