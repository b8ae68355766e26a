/*
 * Registers a share-extension package whose only native module is a NixShareModule built from the
 * React context.
 */
package com.syvanex.Nixplay;

import com.alinz.parkerdan.shareextension.SharePackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class NixSharePackage extends SharePackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		return Arrays.<NativeModule>asList(new NixShareModule(reactContext));
	}
}
