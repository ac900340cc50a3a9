/*
 * Marks a preview input as a DownloadableFile and adds no members.
 */
package com.cybozu.mobile.rwdomain.model.filepreview

import com.cybozu.mobile.rwdomain.repository.DownloadableFile

interface FilePreviewViewModelInput : DownloadableFile
