/*
 * Carries a single required TwoFactorTokenInputFragmentInput under the key "input" and translates
 * it into and out of a Bundle and a SavedStateHandle. Each static reader demands that the key
 * exist with a non-null value, throwing IllegalArgumentException otherwise, and the Builder also
 * rejects null, so any instance made this way holds a non-null input. When writing, the Parcelable
 * form is chosen if the input class implements Parcelable, else the Serializable form. equals,
 * hashCode and toString are driven solely by that value.
 */
package com.cybozu.mobile.rw.view.setting;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class TwoFactorTokenInputFragmentArgs implements NavArgs {
  /**
   * Private name-to-value map with "input" as its only key; nothing modifies it after
   * construction, so instances are effectively immutable.
   */
  private final HashMap arguments = new HashMap();

  private TwoFactorTokenInputFragmentArgs() {
  }

  /**
   * Copies rather than keeps the builder's map, so builder changes made after build leave this
   * object untouched.
   */
  private TwoFactorTokenInputFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  public static TwoFactorTokenInputFragmentArgs fromBundle(Bundle bundle) {
    TwoFactorTokenInputFragmentArgs __result = new TwoFactorTokenInputFragmentArgs();
    // Has to precede the read so the bundle can resolve TwoFactorTokenInputFragmentInput when it
    // unparcels the value.
    bundle.setClassLoader(TwoFactorTokenInputFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("input")) {
      // Guards against an input type that a Bundle cannot carry, throwing
      // UnsupportedOperationException in that case.
      if (Parcelable.class.isAssignableFrom(TwoFactorTokenInputFragmentInput.class) || Serializable.class.isAssignableFrom(TwoFactorTokenInputFragmentInput.class)) {
        TwoFactorTokenInputFragmentInput input;
        // A value of an unexpected type makes this cast throw ClassCastException.
        input = (TwoFactorTokenInputFragmentInput) bundle.get("input");
        if (input == null) {
          throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("input", input);
      } else {
        throw new UnsupportedOperationException(TwoFactorTokenInputFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"input\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static TwoFactorTokenInputFragmentArgs fromSavedStateHandle(
      SavedStateHandle savedStateHandle) {
    TwoFactorTokenInputFragmentArgs __result = new TwoFactorTokenInputFragmentArgs();
    if (savedStateHandle.contains("input")) {
      TwoFactorTokenInputFragmentInput input;
      // Type inference makes this get unchecked, so a wrong type throws ClassCastException on
      // assignment; this reader skips the Parcelable or Serializable test that fromBundle
      // performs.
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

  public TwoFactorTokenInputFragmentInput getInput() {
    // Would be null only without an "input" entry, which the readers and Builder never leave.
    return (TwoFactorTokenInputFragmentInput) arguments.get("input");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("input")) {
      TwoFactorTokenInputFragmentInput input = (TwoFactorTokenInputFragmentInput) arguments.get("input");
      // Parcelable is tried before Serializable; a null value also takes this branch, as a cast of
      // null always succeeds.
      if (Parcelable.class.isAssignableFrom(TwoFactorTokenInputFragmentInput.class) || input == null) {
        __result.putParcelable("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(TwoFactorTokenInputFragmentInput.class)) {
        __result.putSerializable("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(TwoFactorTokenInputFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("input")) {
      TwoFactorTokenInputFragmentInput input = (TwoFactorTokenInputFragmentInput) arguments.get("input");
      if (Parcelable.class.isAssignableFrom(TwoFactorTokenInputFragmentInput.class) || input == null) {
        __result.set("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(TwoFactorTokenInputFragmentInput.class)) {
        __result.set("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(TwoFactorTokenInputFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    TwoFactorTokenInputFragmentArgs that = (TwoFactorTokenInputFragmentArgs) object;
    // Returns false early when only one side has the key, before any value comparison.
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
    // Example: an input hash of 100 gives 31 * 1 + 100 = 131, while a null input gives 31.
    result = 31 * result + (getInput() != null ? getInput().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TwoFactorTokenInputFragmentArgs{"
        + "input=" + getInput()
        + "}";
  }

  /**
   * Produces new argument objects either from an existing one or from a non-null input; setInput
   * replaces the value and build returns an independent copy.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(TwoFactorTokenInputFragmentArgs original) {
      // Copies the entries, so the same input object is referenced by both, not duplicated.
      this.arguments.putAll(original.arguments);
    }

    public Builder(TwoFactorTokenInputFragmentInput input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
    }

    public TwoFactorTokenInputFragmentArgs build() {
      // Each call creates a fresh object from a copy of the map, so one builder can produce
      // several results.
      TwoFactorTokenInputFragmentArgs result = new TwoFactorTokenInputFragmentArgs(arguments);
      return result;
    }

    /**
     * Applies the same null check as the constructor and returns this to allow chained calls.
     */
    public Builder setInput(TwoFactorTokenInputFragmentInput input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
      return this;
    }

    public TwoFactorTokenInputFragmentInput getInput() {
      return (TwoFactorTokenInputFragmentInput) arguments.get("input");
    }
  }
}
