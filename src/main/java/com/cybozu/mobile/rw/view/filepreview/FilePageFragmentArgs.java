/*
 * Holder for the single required navigation argument, a FilePageFragmentInput stored under the key
 * "input". Instances come from a Bundle or SavedStateHandle through the static factories, or from
 * the Builder. They go back out through toBundle and toSavedStateHandle using the same key. Every
 * creation path either stores a non-null input or throws IllegalArgumentException, so getInput
 * returns non-null for any instance built here. Equality and hashing depend only on that input.
 */
package com.cybozu.mobile.rw.view.filepreview;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class FilePageFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to value. Only the key "input" is ever written, and values are cast
   * back to FilePageFragmentInput on read.
   */
  private final HashMap arguments = new HashMap();

  private FilePageFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private FilePageFragmentArgs(HashMap argumentsMap) {
    arguments.putAll(argumentsMap);
  }

  /**
   * A missing "input" key and a null value both throw IllegalArgumentException, so the bundle must
   * carry a non-null input under that key.
   */
  public static FilePageFragmentArgs fromBundle(Bundle bundle) {
    FilePageFragmentArgs __result = new FilePageFragmentArgs();
    // Setting this class's loader before reading lets the bundle locate the app's input class
    // while unparcelling.
    bundle.setClassLoader(FilePageFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("input")) {
      FilePageFragmentInput input;
      // This checks the declared class, not the value. If the input type were neither Parcelable
      // nor Serializable, every call would throw UnsupportedOperationException, even with a value
      // present.
      if (Parcelable.class.isAssignableFrom(FilePageFragmentInput.class) || Serializable.class.isAssignableFrom(FilePageFragmentInput.class)) {
        input = (FilePageFragmentInput) bundle.get("input");
      } else {
        throw new UnsupportedOperationException(FilePageFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("input", input);
    } else {
      throw new IllegalArgumentException("Required argument \"input\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Same contract as fromBundle but read from a SavedStateHandle, with no class-loader step and no
   * Parcelable or Serializable check. A stored value of another type fails at the cast with
   * ClassCastException.
   */
  public static FilePageFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    FilePageFragmentArgs __result = new FilePageFragmentArgs();
    if (savedStateHandle.contains("input")) {
      FilePageFragmentInput input;
      input = (FilePageFragmentInput) savedStateHandle.get("input");
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("input", input);
    } else {
      throw new IllegalArgumentException("Required argument \"input\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public FilePageFragmentInput getInput() {
    return (FilePageFragmentInput) arguments.get("input");
  }

  /**
   * Writes the input under the same key fromBundle reads. An instance without the key would yield
   * an empty bundle.
   */
  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("input")) {
      FilePageFragmentInput input = (FilePageFragmentInput) arguments.get("input");
      // The Parcelable test comes first, so a type that is both Parcelable and Serializable is
      // stored as Parcelable; a null input also takes this branch.
      if (Parcelable.class.isAssignableFrom(FilePageFragmentInput.class) || input == null) {
        __result.putParcelable("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(FilePageFragmentInput.class)) {
        __result.putSerializable("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(FilePageFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  /**
   * Mirrors toBundle with the same Parcelable-before-Serializable order, but writes into a new
   * SavedStateHandle.
   */
  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("input")) {
      FilePageFragmentInput input = (FilePageFragmentInput) arguments.get("input");
      if (Parcelable.class.isAssignableFrom(FilePageFragmentInput.class) || input == null) {
        __result.set("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(FilePageFragmentInput.class)) {
        __result.set("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(FilePageFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    FilePageFragmentArgs that = (FilePageFragmentArgs) object;
    // Instances differ if only one holds the key. Otherwise the inputs are compared with equals,
    // and two null inputs count as equal.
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
    // Starts at 1 and folds in the input hash with multiplier 31: an input whose hashCode is 5
    // gives 31 * 1 + 5 = 36, and a null input gives 31.
    int result = 1;
    result = 31 * result + (getInput() != null ? getInput().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FilePageFragmentArgs{"
        + "input=" + getInput()
        + "}";
  }

  /**
   * Mutable builder over its own map. build copies that map into the new args, so later setInput
   * calls do not change instances already built.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's map so the input can be replaced without touching the original; the
     * input object itself is shared, not cloned.
     */
    public Builder(FilePageFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(FilePageFragmentInput input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
    }

    public FilePageFragmentArgs build() {
      FilePageFragmentArgs result = new FilePageFragmentArgs(arguments);
      return result;
    }

    /**
     * Rejects null just as the constructor does, keeping the non-null rule, and returns this for
     * chaining.
     */
    public Builder setInput(FilePageFragmentInput input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
      return this;
    }

    public FilePageFragmentInput getInput() {
      return (FilePageFragmentInput) arguments.get("input");
    }
  }
}
