// Stand-in for React Native's ReactNativeHost (the host program, whose native bridge can't run here):
// it starts Fresco and creates the React context once and, in it, the modules of every package the
// app lists.
package com.facebook.react;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactApplicationContext mReactContext;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected abstract List<ReactPackage> getPackages();

  /**
   * React Native builds the context asynchronously via ReactInstanceManager; here the first call
   * builds it.
   */
  public synchronized ReactApplicationContext getReactContext() {
    if (mReactContext == null) {
      // React Native's image module starts Fresco with the bridge; here on Java memory and the
      // Java transcoder, as Fresco's native libraries are built for devices only
      if (!Fresco.hasBeenInitialized()) {
        Fresco.initialize(mApplication, ImagePipelineConfig.newBuilder(mApplication)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
      }
      mReactContext = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : getPackages()) {
        mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
      }
    }
    return mReactContext;
  }
}
