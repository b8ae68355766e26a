package com.syvanex.Nixplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alinz.parkerdan.shareextension.RealPathUtil;
import com.alinz.parkerdan.shareextension.ShareModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The share extension's module for this app: besides one text or image, it reads the several
 * images that another app sends at once, as a comma-separated list of file URLs in "value".
 */
public class NixShareModule extends ShareModule {

	public NixShareModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public WritableMap processIntent() {
		WritableMap map = super.processIntent();
		Activity currentActivity = getCurrentActivity();
		if (currentActivity != null
				&& Intent.ACTION_SEND_MULTIPLE.equals(currentActivity.getIntent().getAction())) {
			Intent intent = currentActivity.getIntent();
			List<String> values = new ArrayList<>();
			ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (uris != null && intent.getType() != null && intent.getType().startsWith("image/")) {
				for (Uri uri : uris) {
					values.add("file://" + RealPathUtil.getRealPathFromURI(currentActivity, uri));
				}
			}
			map.putString("value", TextUtils.join(",", values));
		}
		return map;
	}
}
