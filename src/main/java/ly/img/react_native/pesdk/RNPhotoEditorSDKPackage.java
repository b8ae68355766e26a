/*
 * React Native calls these two methods when the package is registered, and each call to
 * createNativeModules builds a new module instance on the context it is given.
 */
package ly.img.react_native.pesdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the photo editor module with React Native. It adds no view managers.
 */
public class RNPhotoEditorSDKPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RNPhotoEditorSDKModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Nothing here can be used as a native UI component from JavaScript.
        return Collections.emptyList();
    }
}
