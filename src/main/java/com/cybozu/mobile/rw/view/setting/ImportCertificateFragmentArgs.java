/*
 * Wraps one mandatory argument, an ImportCertificateFragmentInput stored under the key "input",
 * and converts it to and from a Bundle or a SavedStateHandle. Reading throws
 * IllegalArgumentException when the key is absent or its value is null, and the Builder refuses
 * null as well, so objects from these paths always hold a non-null input. Writing picks the
 * Parcelable form when the input class implements Parcelable and the Serializable form otherwise.
 * equals, hashCode and toString look at that one value alone.
 */
package com.cybozu.mobile.rw.view.setting;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class ImportCertificateFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name with "input" as its sole key; the map stays private and is only filled
   * during construction, so an instance does not change afterwards.
   */
  private final HashMap arguments = new HashMap();

  private ImportCertificateFragmentArgs() {
  }

  /**
   * Takes its own copy of the builder's map, keeping the built object independent of further
   * builder edits.
   */
  private ImportCertificateFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  public static ImportCertificateFragmentArgs fromBundle(Bundle bundle) {
    ImportCertificateFragmentArgs __result = new ImportCertificateFragmentArgs();
    // Set before reading so unparcelling resolves ImportCertificateFragmentInput through this
    // class's loader.
    bundle.setClassLoader(ImportCertificateFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("input")) {
      // Fails with UnsupportedOperationException when the input type implements neither Parcelable
      // nor Serializable, since a Bundle could not have held it.
      if (Parcelable.class.isAssignableFrom(ImportCertificateFragmentInput.class) || Serializable.class.isAssignableFrom(ImportCertificateFragmentInput.class)) {
        ImportCertificateFragmentInput input;
        // A stored value of another type throws ClassCastException at this cast.
        input = (ImportCertificateFragmentInput) bundle.get("input");
        if (input == null) {
          throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("input", input);
      } else {
        throw new UnsupportedOperationException(ImportCertificateFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"input\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static ImportCertificateFragmentArgs fromSavedStateHandle(
      SavedStateHandle savedStateHandle) {
    ImportCertificateFragmentArgs __result = new ImportCertificateFragmentArgs();
    if (savedStateHandle.contains("input")) {
      ImportCertificateFragmentInput input;
      // No Parcelable or Serializable check here; the generic get is unchecked, so a wrongly typed
      // value surfaces as ClassCastException on this assignment.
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

  public ImportCertificateFragmentInput getInput() {
    // Null only if "input" was never stored, which the readers and Builder shown here prevent.
    return (ImportCertificateFragmentInput) arguments.get("input");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("input")) {
      ImportCertificateFragmentInput input = (ImportCertificateFragmentInput) arguments.get("input");
      if (Parcelable.class.isAssignableFrom(ImportCertificateFragmentInput.class) || input == null) {
        __result.putParcelable("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(ImportCertificateFragmentInput.class)) {
        __result.putSerializable("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(ImportCertificateFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("input")) {
      ImportCertificateFragmentInput input = (ImportCertificateFragmentInput) arguments.get("input");
      // A null value also lands in the Parcelable branch because casting null cannot fail;
      // otherwise Parcelable wins over Serializable.
      if (Parcelable.class.isAssignableFrom(ImportCertificateFragmentInput.class) || input == null) {
        __result.set("input", Parcelable.class.cast(input));
      } else if (Serializable.class.isAssignableFrom(ImportCertificateFragmentInput.class)) {
        __result.set("input", Serializable.class.cast(input));
      } else {
        throw new UnsupportedOperationException(ImportCertificateFragmentInput.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    ImportCertificateFragmentArgs that = (ImportCertificateFragmentArgs) object;
    // A mismatch in key presence returns false before the values are compared.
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
    // Example: an input hash of -2 yields 31 * 1 + (-2) = 29; with no input the result is 31.
    result = 31 * result + (getInput() != null ? getInput().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ImportCertificateFragmentArgs{"
        + "input=" + getInput()
        + "}";
  }

  /**
   * Lets callers copy an existing argument set or start from a non-null input, swap the value with
   * setInput, and call build to get a separate object.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(ImportCertificateFragmentArgs original) {
      // Shares the original's input object; only the map entries are copied.
      this.arguments.putAll(original.arguments);
    }

    public Builder(ImportCertificateFragmentInput input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
    }

    public ImportCertificateFragmentArgs build() {
      ImportCertificateFragmentArgs result = new ImportCertificateFragmentArgs(arguments);
      return result;
    }

    /**
     * Null is refused here just as in the constructor; returning this allows chaining.
     */
    public Builder setInput(ImportCertificateFragmentInput input) {
      if (input == null) {
        throw new IllegalArgumentException("Argument \"input\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("input", input);
      return this;
    }

    public ImportCertificateFragmentInput getInput() {
      return (ImportCertificateFragmentInput) arguments.get("input");
    }
  }
}
