/*
 * Holds a URL and optional basic-auth credentials, and writes them to a Parcel and reads them back
 * as three strings in the same order.
 */
package com.cybozu.mobile.rw.view.setting

import android.os.Parcel
import android.os.Parcelable

data class SamlLoginFragmentInputImpl(
  override var urlString: String,
  override var basicUsername: String? = null,
  override var basicPassword: String? = null
) : SamlLoginFragmentInput, Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(urlString)
    dest.writeString(basicUsername)
    dest.writeString(basicPassword)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<SamlLoginFragmentInputImpl> {
      override fun createFromParcel(parcel: Parcel): SamlLoginFragmentInputImpl {
        // urlString is never written as null, so the first read is asserted non-null; the two
        // optional strings come back as null if they were written null.
        return SamlLoginFragmentInputImpl(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<SamlLoginFragmentInputImpl?> {
        return arrayOfNulls(size)
      }
    }
  }
}
