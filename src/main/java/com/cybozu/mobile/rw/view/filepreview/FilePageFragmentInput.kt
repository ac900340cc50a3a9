/*
 * Parcelable argument that carries an app ID and a record ID to FilePageFragment. The strings are
 * written and read back in the same order.
 */
package com.cybozu.mobile.rw.view.filepreview

import android.os.Parcel
import android.os.Parcelable
import com.cybozu.mobile.slash.android.util.extension.InputParcelable

data class FilePageFragmentInput(val appId: String, val recordId: String) : InputParcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(appId)
        out.writeString(recordId)
    }

    /**
     * The companion object is named CREATOR, which is the name Android's Parcelable mechanism uses
     * to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<FilePageFragmentInput> {
        override fun createFromParcel(parcel: Parcel): FilePageFragmentInput {
            // Reads in the same order as writeToParcel. The !! throws if a null string is read.
            return FilePageFragmentInput(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FilePageFragmentInput?> {
            return arrayOfNulls(size)
        }
    }
}
