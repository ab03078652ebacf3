// Stand-in for the canhub cropper's CropImageContract (com.canhub.cropper), which the registry
// serves in no usable version; not the real library. There is no crop screen: an image given in
// the options is cropped at once (to a centred square when the aspect ratio is fixed) and scaled
// to the requested size, into a new file in the cache folder. Without an image, the system
// picker is asked for one, and the picked image comes back as it is.
package com.canhub.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import java.io.File
import java.io.IOException

class CropImageContractOptions(val uri: Uri?) {
    var guidelines = CropImageView.Guidelines.ON_TOUCH
    var cropMenuCropButtonTitle: String? = null
    var requestedWidth = 0
    var requestedHeight = 0
    var fixAspectRatio = false

    fun setGuidelines(guidelines: CropImageView.Guidelines) = apply { this.guidelines = guidelines }
    fun setCropMenuCropButtonTitle(title: String?) = apply { cropMenuCropButtonTitle = title }
    fun setRequestedSize(reqWidth: Int, reqHeight: Int) = apply { requestedWidth = reqWidth; requestedHeight = reqHeight }
    fun setFixAspectRatio(fixAspectRatio: Boolean) = apply { this.fixAspectRatio = fixAspectRatio }
}

fun options(uri: Uri? = null, builder: CropImageContractOptions.() -> Unit = {}) =
    CropImageContractOptions(uri).apply(builder)

class CropImageContract : ActivityResultContract<CropImageContractOptions, CropImageView.CropResult>() {
    override fun createIntent(context: Context, input: CropImageContractOptions): Intent =
        Intent(Intent.ACTION_GET_CONTENT).setType("image/*")

    override fun getSynchronousResult(context: Context, input: CropImageContractOptions) =
        input.uri?.let { SynchronousResult(crop(context, it, input)) }

    override fun parseResult(resultCode: Int, intent: Intent?): CropImageView.CropResult {
        val picked = intent?.data
        return if (resultCode == Activity.RESULT_OK && picked != null) CropImageView.CropResult(picked, null)
        else CropImage.CancelledResult
    }

    private fun crop(context: Context, uri: Uri, options: CropImageContractOptions) = try {
        val source = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("cannot read an image from $uri")
        val side = minOf(source.width, source.height)
        var bitmap = if (options.fixAspectRatio) {
            Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        } else source
        if (options.requestedWidth > 0 && options.requestedHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, options.requestedWidth, options.requestedHeight, true)
        }
        val file = File.createTempFile("cropped", ".jpg", context.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        CropImageView.CropResult(Uri.fromFile(file), null)
    } catch (e: Exception) {
        CropImageView.CropResult(null, e)
    }
}
