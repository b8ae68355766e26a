// Stand-in for the photo-editor engine (not served, see README): one settings model of each class, made when first asked for.
package ly.img.android.pesdk.backend.model.state.manager;

import java.util.HashMap;
import java.util.Map;

public class SettingsList {
  private final Map<Class<?>, Object> models = new HashMap<>();

  public <T> T getSettingsModel(Class<T> type) {
    return type.cast(models.computeIfAbsent(type, key -> {
      try {
        return key.getConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException(e);
      }
    }));
  }
}
