/*
 * Registers the single ApiUtils native module with React Native and supplies no view managers.
 */
package com.ixraria.shapelink.logic.reactnativebridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixraria.shapelink.logic.service.ShapeLinkManager;

import java.util.Collections;
import java.util.List;

public class ApiUtilsPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// The instance is kept only for its constructor, which hands the context to
		// ShapeLinkService and publishes itself as ShapeLinkManager.latest.
		new ShapeLinkManager(reactContext);
		return Collections.singletonList(new ApiUtils(reactContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
