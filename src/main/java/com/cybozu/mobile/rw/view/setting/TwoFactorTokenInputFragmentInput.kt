/*
 * Wraps a single uuid string as InputParcelable input; writeToParcel stores that one string and
 * CREATOR reads it back into a new instance.
 */
package com.cybozu.mobile.rw.view.setting

import android.os.Parcel
import android.os.Parcelable
import com.cybozu.mobile.slash.android.util.extension.InputParcelable

data class TwoFactorTokenInputFragmentInput(
  val uuid: String
) : InputParcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(uuid)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TwoFactorTokenInputFragmentInput> {
      override fun createFromParcel(parcel: Parcel): TwoFactorTokenInputFragmentInput {
        // The uuid is never written as null, so the read is asserted non-null and throws
        // NullPointerException if the parcel holds null there.
        return TwoFactorTokenInputFragmentInput(
            parcel.readString()!!
        )
      }

      override fun newArray(size: Int): Array<TwoFactorTokenInputFragmentInput?> {
        return arrayOfNulls(size)
      }
    }
  }
}
