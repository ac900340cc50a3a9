/*
 * Stores one required UsernamePasswordInputFragmentInputImpl under the key "input" and converts it
 * both ways between this object and a Bundle or a SavedStateHandle. Both readers throw
 * IllegalArgumentException on a missing key or a null value, and the Builder refuses null, so
 * every instance they create holds a non-null input. On output the value goes in as a Parcelable
 * when its class implements Parcelable and as a Serializable otherwise. Equality, hashing and the
 * text form consider only that single value.
 */
package com.cybozu.mobile.rw.view.setting;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class UsernamePasswordInputFragmentArgs implements NavArgs {
  /**
   * Holds arguments by name with "input" as the only key; it is private and filled only while
   * constructing, so its contents do not change later.
   */
  private final HashMap arguments = new HashMap();

  private UsernamePasswordInputFragmentArgs() {
  }

  /**
   * Copies the builder's map so that the new object and the builder can diverge safely afterwards.
   */
  private UsernamePasswordInputFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  public static UsernamePasswordInputFragmentArgs fromBundle(Bundle bundle) {
    UsernamePasswordInputFragmentArgs __result = new UsernamePasswordInputFragmentArgs();
    // Applied before the lookup so unparcelling can load UsernamePasswordInputFragmentInputImpl
    // with this class's loader.
    bundle.setClassLoader(UsernamePasswordInputFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("input")) {
      // Throws UnsupportedOperationException when the input type is neither Parcelable nor
      // Serializable, as a Bundle could not hold it.
      if (Parcelable.class.isAssignableFrom(UsernamePasswordInputFragmentInputImpl.class) || Serializable.class.isAssignableFrom(UsernamePasswordInputFragmentInputImpl.class)) {
        UsernamePasswordInputFragmentInputImpl input;
        // The cast throws ClassCastException if the bundle holds a different type under "input".
        input = (UsernamePasswordInputFragmentInputImpl) bundle.get("input");
        if (input == null) {
          throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("input", input);
      } else {
        throw new UnsupportedOperationException(UsernamePasswordInputFragmentInputImpl.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"input\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static UsernamePasswordInputFragmentArgs fromSavedStateHandle(
      SavedStateHandle savedStateHandle) {
    UsernamePasswordInputFragmentArgs __result = new UsernamePasswordInputFragmentArgs();
    if (savedStateHandle.contains("input")) {
      UsernamePasswordInputFragmentInputImpl input;
      // The generic get is unchecked, so a wrongly typed value fails with ClassCastException on
      // this line; no check on Parcelable or Serializable is done here.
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

  public UsernamePasswordInputFragmentInputImpl getInput() {
    // Returns null only when "input" is missing, a state no shown construction path produces.
    return (UsernamePasswordInputFragmentInputImpl) arguments.get("input");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("input")) {
      UsernamePasswordInputFragmentInputImpl input = (UsernamePasswordInputFragmentInputImpl) arguments.get("input");
      if (Parcelable.class.isAssignableFrom(UsernamePasswordInputFragmentInputImpl.class) || input == null) {
        __result.putParcelable("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(UsernamePasswordInputFragmentInputImpl.class)) {
        __result.putSerializable("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(UsernamePasswordInputFragmentInputImpl.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("input")) {
      UsernamePasswordInputFragmentInputImpl input = (UsernamePasswordInputFragmentInputImpl) arguments.get("input");
      // Parcelable is chosen first; a null value would also go this way, since casting null always
      // succeeds.
      if (Parcelable.class.isAssignableFrom(UsernamePasswordInputFragmentInputImpl.class) || input == null) {
        __result.set("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(UsernamePasswordInputFragmentInputImpl.class)) {
        __result.set("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(UsernamePasswordInputFragmentInputImpl.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    UsernamePasswordInputFragmentArgs that = (UsernamePasswordInputFragmentArgs) object;
    // Ends with false when exactly one of the two maps has the key, before values are compared.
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
    // Example: an input hash of 7 gives 31 * 1 + 7 = 38; without an input the result is 31.
    result = 31 * result + (getInput() != null ? getInput().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "UsernamePasswordInputFragmentArgs{"
        + "input=" + getInput()
        + "}";
  }

  /**
   * Builds argument objects from an existing one or from a non-null input; setInput swaps the
   * value and build returns a separate object.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(UsernamePasswordInputFragmentArgs original) {
      // Only the entries are copied, so the input object is shared with the original.
      this.arguments.putAll(original.arguments);
    }

    public Builder(UsernamePasswordInputFragmentInputImpl input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
    }

    public UsernamePasswordInputFragmentArgs build() {
      // Makes a new object from a copy of the map on each call, leaving the builder reusable.
      UsernamePasswordInputFragmentArgs result = new UsernamePasswordInputFragmentArgs(arguments);
      return result;
    }

    /**
     * Checks for null as the constructor does and returns this so calls can be chained.
     */
    public Builder setInput(UsernamePasswordInputFragmentInputImpl input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
      return this;
    }

    public UsernamePasswordInputFragmentInputImpl getInput() {
      return (UsernamePasswordInputFragmentInputImpl) arguments.get("input");
    }
  }
}
