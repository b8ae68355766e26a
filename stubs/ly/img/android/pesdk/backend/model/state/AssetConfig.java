// Stand-in for the photo-editor engine (not served, see README): the assets that items refer to, by type.
package ly.img.android.pesdk.backend.model.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AssetConfig {
  private final Map<Class<?>, ArrayList<?>> maps = new HashMap<>();

  @SuppressWarnings("unchecked")
  public <T> ArrayList<T> getAssetMap(Class<T> type) {
    return (ArrayList<T>) maps.computeIfAbsent(type, key -> new ArrayList<T>());
  }
}
