// Stand-in for the photo-editor engine (not served, see README): the base of a settings model, whose
// properties delegate to ValueImp.
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;

import kotlin.reflect.KProperty;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

public class ImglySettings implements Cloneable {
  public ImglySettings(Parcel parcel) {
  }

  /** A property's value; the change hooks (the trailing arguments) are not run by this stand-in. */
  public static class ValueImp<T> {
    private T value;

    public ValueImp(T initValue, Class<?> type, RevertStrategy revertStrategy, boolean callChangeEvents,
        String[] events, Object... hooks) {
      value = initValue;
    }

    public T getValue(Object thisRef, KProperty<?> property) {
      return value;
    }

    public void setValue(Object thisRef, KProperty<?> property, T value) {
      this.value = value;
    }
  }

  @Override
  public ImglySettings clone() {
    try {
      return (ImglySettings) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public boolean hasNonDefaults() {
    return false;
  }
}
