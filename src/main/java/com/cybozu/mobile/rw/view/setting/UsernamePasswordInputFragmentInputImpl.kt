/*
 * Carries a required URL and five optional strings as parcelable input. writeToParcel and
 * createFromParcel pass the values by position only, so both must keep the constructor order,
 * which differs from the interface's declaration order.
 */
package com.cybozu.mobile.rw.view.setting

import android.os.Parcel
import android.os.Parcelable
import com.cybozu.mobile.slash.android.util.extension.InputParcelable

data class UsernamePasswordInputFragmentInputImpl(
  override val urlString: String,
  override val username: String? = null,
  override val pfxBase64: String? = null,
  override val pfxPassword: String? = null,
  override val basicUsername: String? = null,
  override val basicPassword: String? = null
) : UsernamePasswordInputFragmentInput, InputParcelable {

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The order is urlString, username, pfxBase64, pfxPassword, basicUsername, basicPassword;
   * changing it here alone would put values into the wrong fields when the object is read back.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(urlString)
    dest.writeString(username)
    dest.writeString(pfxBase64)
    dest.writeString(pfxPassword)
    dest.writeString(basicUsername)
    dest.writeString(basicPassword)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UsernamePasswordInputFragmentInputImpl> {
      override fun createFromParcel(parcel: Parcel): UsernamePasswordInputFragmentInputImpl {
        // Only urlString is asserted non-null; the other five reads may return null and map to the
        // nullable constructor parameters in the same order they were written.
        return UsernamePasswordInputFragmentInputImpl(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<UsernamePasswordInputFragmentInputImpl?> {
        return arrayOfNulls(size)
      }
    }
  }
}
