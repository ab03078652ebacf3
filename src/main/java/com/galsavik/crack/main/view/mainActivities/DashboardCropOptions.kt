/*
 * Crop settings as a reusable function object: guidelines on, a Crop menu button title, a fixed
 * aspect ratio and a 300 by 300 requested size.
 */
package com.galsavik.crack.main.view.mainActivities

import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView

internal object DashboardCropOptions : (CropImageContractOptions) -> Unit {
    override fun invoke(options: CropImageContractOptions) {
        options.setGuidelines(CropImageView.Guidelines.ON)
        options.setCropMenuCropButtonTitle("Crop")
        options.setRequestedSize(300, 300)
        options.setFixAspectRatio(true)
    }
}
