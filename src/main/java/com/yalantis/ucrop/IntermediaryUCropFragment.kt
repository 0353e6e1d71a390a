/*
 * Fragment that launches a uCrop activity for the image Uri under RESOURCE with an optional aspect
 * ratio, then hands the cropped file's Uri to resultBlock. A crop starts from onCreate on first
 * creation, or from setArguments when the fragment is already added. The answer comes back through
 * onActivityResult, which routes success and error results to handlers that show a toast on
 * failure.
 */
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.io.File

class IntermediaryUCropFragment : Fragment() {
    companion object {
        const val RESOURCE = "resource"
        const val ASPECT_RATIO_X = "aspect_ratio_x"
        const val ASPECT_RATIO_Y = "aspect_ratio_y"
        const val SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage"
    }

    var resultBlock: ((Uri) -> Unit)? = null

    private fun gotoCrop() {
        // A missing RESOURCE argument, or no arguments at all, throws here.
        val uri: Uri = this.arguments?.getParcelable<Uri>(RESOURCE)!!
        val ratioX: Float? = this.arguments?.getFloat(ASPECT_RATIO_X)
        val ratioY: Float? = this.arguments?.getFloat(ASPECT_RATIO_Y)
        // The output name is the current time in milliseconds plus .jpg, for example 12345.jpg,
        // placed in the activity's cache directory.
        var destinationFileName = System.currentTimeMillis().toString() + ""
        destinationFileName += ".jpg"
        var uCrop = UCrop.of(uri, Uri.fromFile(File(activity?.cacheDir, destinationFileName)))
        if (ratioX != null && ratioY != null) {
            uCrop = uCrop.withAspectRatio(ratioX, ratioY)
        }
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(80)
        options.setHideBottomControls(true)
        options.setFreeStyleCropEnabled(false)
        uCrop = uCrop.withOptions(options)
        if (activity?.isFinishing == true) {
            return
        }
        uCrop.start(this)
    }

    private fun handleCropError(result: Intent) {
        val cropError: Throwable? = UCrop.getError(result)
        if (cropError != null) {
            Toast.makeText(this.activity, cropError.message, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this.activity, "裁剪失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)
        if (resultUri != null) {
            resultBlock?.invoke(resultUri)
        } else {
            Toast.makeText(this.activity, "裁剪失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data must be non-null for both a successful crop and an error result, since the !!
        // throws otherwise; results with other codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data!!)
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipping on restore keeps a recreated fragment from launching a second crop.
        if (savedInstanceState == null) {
            gotoCrop()
        }
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (this.isAdded) {
            gotoCrop()
        }
    }
}
