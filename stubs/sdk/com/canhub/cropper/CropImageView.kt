// Stand-in for the canhub cropper's CropImageView and CropImage (com.canhub.cropper), which the
// registry serves in no usable version; not the real library. Only the types the app needs: the
// guideline setting and the crop result.
package com.canhub.cropper

import android.net.Uri

object CropImageView {
    enum class Guidelines { OFF, ON_TOUCH, ON }

    open class CropResult(val uriContent: Uri?, val error: Exception?) {
        val isSuccessful: Boolean
            get() = error == null
    }
}

object CropImage {
    object CancelledResult : CropImageView.CropResult(null, Exception("cropping cancelled"))
}
