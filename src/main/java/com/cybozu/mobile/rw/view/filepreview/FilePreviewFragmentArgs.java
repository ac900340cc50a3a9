/*
 * Holds one required argument, a FilePreviewFragmentInputImpl kept under the key "input", and
 * moves it between this object, a Bundle and a SavedStateHandle. The two static readers throw when
 * the key is missing or the value is null, and the Builder refuses null, so every instance they
 * produce carries a non-null input. The writers store the value as a Parcelable when its class
 * implements Parcelable, otherwise as a Serializable. Equality, hashing and the string form depend
 * only on that value.
 */
package com.cybozu.mobile.rw.view.filepreview;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class FilePreviewFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to value; "input" is the only key ever written, and no method
   * exposes the map, so its contents are fixed once the object is built.
   */
  private final HashMap arguments = new HashMap();

  private FilePreviewFragmentArgs() {
  }

  /**
   * Copies the builder's entries, so later setInput calls on that builder do not change this
   * object.
   */
  private FilePreviewFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  public static FilePreviewFragmentArgs fromBundle(Bundle bundle) {
    FilePreviewFragmentArgs __result = new FilePreviewFragmentArgs();
    // Must run before the read below so the bundle unparcels the value with this app's class
    // loader, which can resolve FilePreviewFragmentInputImpl.
    bundle.setClassLoader(FilePreviewFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("input")) {
      // Runtime check that the input type can be stored in a Bundle; if it implements neither
      // interface the read throws UnsupportedOperationException.
      if (Parcelable.class.isAssignableFrom(FilePreviewFragmentInputImpl.class) || Serializable.class.isAssignableFrom(FilePreviewFragmentInputImpl.class)) {
        FilePreviewFragmentInputImpl input;
        input = (FilePreviewFragmentInputImpl) bundle.get("input");
        if (input == null) {
          throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("input", input);
      } else {
        throw new UnsupportedOperationException(FilePreviewFragmentInputImpl.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"input\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static FilePreviewFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    FilePreviewFragmentArgs __result = new FilePreviewFragmentArgs();
    if (savedStateHandle.contains("input")) {
      FilePreviewFragmentInputImpl input;
      // The generic get infers the type, so a value of the wrong type throws ClassCastException at
      // this assignment; unlike fromBundle, no Parcelable or Serializable check is made.
      input = savedStateHandle.get("input");
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("input", input);
    } else {
      throw new IllegalArgumentException("Required argument \"input\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public FilePreviewFragmentInputImpl getInput() {
    // Returns null only when "input" is absent, which none of the shown construction paths allow.
    return (FilePreviewFragmentInputImpl) arguments.get("input");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("input")) {
      FilePreviewFragmentInputImpl input = (FilePreviewFragmentInputImpl) arguments.get("input");
      // Parcelable is preferred over Serializable; a null value would also take this branch,
      // because casting null always succeeds.
      if (Parcelable.class.isAssignableFrom(FilePreviewFragmentInputImpl.class) || input == null) {
        __result.putParcelable("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(FilePreviewFragmentInputImpl.class)) {
        __result.putSerializable("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(FilePreviewFragmentInputImpl.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("input")) {
      FilePreviewFragmentInputImpl input = (FilePreviewFragmentInputImpl) arguments.get("input");
      if (Parcelable.class.isAssignableFrom(FilePreviewFragmentInputImpl.class) || input == null) {
        __result.set("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(FilePreviewFragmentInputImpl.class)) {
        __result.set("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(FilePreviewFragmentInputImpl.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    FilePreviewFragmentArgs that = (FilePreviewFragmentArgs) object;
    if (arguments.containsKey("input") != that.arguments.containsKey("input")) {
      return false;
    }
    if (getInput() != null ? !getInput().equals(that.getInput()) : that.getInput() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Only the input contributes: a hash of 5 gives 31 * 1 + 5 = 36, and a null input gives 31.
    result = 31 * result + (getInput() != null ? getInput().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FilePreviewFragmentArgs{"
        + "input=" + getInput()
        + "}";
  }

  /**
   * Edits a copy of the arguments: start from an existing object or a non-null input, replace it
   * with setInput, then call build for an independent result.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(FilePreviewFragmentArgs original) {
      // Copies the mappings only, so the input object itself is shared with the original, not
      // cloned.
      this.arguments.putAll(original.arguments);
    }

    public Builder(FilePreviewFragmentInputImpl input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
    }

    public FilePreviewFragmentArgs build() {
      FilePreviewFragmentArgs result = new FilePreviewFragmentArgs(arguments);
      return result;
    }

    /**
     * Rejects null like the constructor, and returns this so calls can be chained before build.
     */
    public Builder setInput(FilePreviewFragmentInputImpl input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
      return this;
    }

    public FilePreviewFragmentInputImpl getInput() {
      return (FilePreviewFragmentInputImpl) arguments.get("input");
    }
  }
}
