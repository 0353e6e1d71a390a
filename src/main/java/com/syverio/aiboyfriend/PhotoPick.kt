package com.syverio.aiboyfriend

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import app.network.Http
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.model.CreateWayType
import com.syverio.aiboyfriend.view.dialog.DistinctCheckResultDialogFragment
import com.syverio.aiboyfriend.view.dialog.DistinctCheckResultDialogFragment.ResultAction
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import com.zenmerex.adventive.Album
import com.zenmerex.adventive.zaoface.ZaoFaceClient
import com.zenmerex.router.album.LocalMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.coroutines.resume

/*
 * The photo steps of making a companion: a photo is picked from the album, its face is checked by
 * the face engine (a photo without a usable face is shown with the reasons, to pick again or keep),
 * and the photo goes up to the server, whose address of it is handed on.
 *
 * The state callbacks get: 2 when the waiting is over, 3 when the picked photo is shown and the
 * upload begins, 4 when nothing came of it (cancelled, refused or failed).
 */

private const val MAX_SIDE = 1280

/** The face of the photo picked last, as the face engine cropped it. */
private val facesByModel = java.util.WeakHashMap<ViewModel, Bitmap>()

private fun decodeScaled(file: File): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
    return BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply {
        inSampleSize = sample
        inPreferredConfig = Bitmap.Config.ARGB_8888
    })
}

/** Sends a file or a picture's bytes to the server; the address it is kept under, or null. */
private suspend fun upload(name: String, type: String, bytes: ByteArray): String? {
    val part = MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse(type), bytes))
    return Http.createService(AiBoyFriendApi::class.java).upload(part).data?.url
}

private suspend fun uploadFile(path: String): String? = withContext(Dispatchers.IO) {
    val file = File(path)
    if (!file.exists()) return@withContext null
    upload(file.name, if (file.name.endsWith(".png", true)) "image/png" else "image/jpeg", file.readBytes())
}

/** What the user chose about a face the engine finds unusable (or that it found none). */
private suspend fun askAboutFace(fm: FragmentManager?, face: Bitmap?, reason: String, reUploadOnly: Boolean): ResultAction =
    withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { cont ->
            DistinctCheckResultDialogFragment.show(fm, face, "", reason, reUploadOnly) { action ->
                if (cont.isActive) cont.resume(action)
            }
        }
    }

/**
 * Checks the face on the picture: null when it may be used (its face is then kept for
 * [loadBitmap]), else what the user chose.
 */
private suspend fun checkFace(owner: ViewModel?, bitmap: Bitmap, fm: FragmentManager?, reUploadOnly: Boolean): ResultAction? {
    val faces = withContext(Dispatchers.Default) { ZaoFaceClient.scoreFaces(bitmap) }
    val first = faces.firstOrNull()
    if (first == null) {
        return askAboutFace(fm, null, "没有检测到人脸，请换一张正脸清晰的照片", true)
    }
    owner?.let { facesByModel[it] = first.first ?: bitmap }
    val bad = first.second.badItems()
    if (bad.isEmpty()) return null
    val reason = bad.joinToString("、") {
        when (it.name) {
            "too_small" -> "人脸太小"
            "too_large" -> "人脸太大"
            else -> "人脸不清晰"
        }
    }
    return askAboutFace(fm, first.first, reason, reUploadOnly)
}

/**
 * Picks a photo, checks its face and uploads it: the uploaded photo's address, or null when
 * nothing came of it.
 */
private suspend fun pickCheckUpload(
    owner: ViewModel?,
    fm: FragmentManager?,
    onState: ((Int) -> Unit)?,
    onPicked: ((LocalMedia) -> Unit)?,
    reUploadOnly: Boolean = false,
): String? {
    while (true) {
        val media = Album.selectAwait(
            PhotoAlbumOptionInfo(multipleTab = false, firstShowMode = PictureMimeType.ofImage(), isShowAllTab = false, isCut = false)
        ).firstOrNull()
        val path = media?.realPath ?: media?.path
        if (media == null || path == null) {
            onState?.invoke(4)
            return null
        }
        onPicked?.invoke(media)
        val bitmap = withContext(Dispatchers.IO) { decodeScaled(File(path)) }
        if (bitmap == null) {
            onState?.invoke(4)
            return null
        }
        val action = checkFace(owner, bitmap, fm, reUploadOnly)
        if (action != null) onState?.invoke(2)
        when (action) {
            ResultAction.RE_UPLOAD -> continue
            ResultAction.NONE -> {
                onState?.invoke(4)
                return null
            }
            else -> {}
        }
        onState?.invoke(3)
        val url = uploadFile(path)
        onState?.invoke(if (url == null) 4 else 2)
        return url
    }
}

/**
 * Picks a photo with a usable face, and asks for looks made from it: jobState tells when they are
 * ready (2, also when no photo came).
 */
fun VerifyAiBoyFriendViewModel.showPicker(fm: FragmentManager?, onState: (Int) -> Unit) {
    viewModelScope.launch {
        val url = pickCheckUpload(this@showPicker, fm, onState, null)
        if (url != null) generate(url, CreateWayType.UPLOAD_DEFINE.value) else jobState.value = 2
    }
}

/** Picks and uploads a photo with a usable face for making a companion from it. */
suspend fun VerifyAiBoyFriendViewModel.pickImage(
    fm: FragmentManager?,
    resultCallback: ((Int) -> Unit)?,
    pickCallBack: ((LocalMedia) -> Unit)?,
): String? = pickCheckUpload(this, fm, resultCallback, pickCallBack)

/** The same as [pickImage], run on the model's own scope: the address goes to [onResult]. */
fun VerifyAiBoyFriendViewModel.showMediaPicker(
    fm: FragmentManager?,
    onResult: (String?) -> Unit,
    onPicked: (LocalMedia?) -> Unit,
    onState: (Int) -> Unit,
) {
    viewModelScope.launch { onResult(pickCheckUpload(this@showMediaPicker, fm, onState, onPicked)) }
}

/** The face of the photo that was picked last, as the face engine cropped it. */
fun ViewModel.loadBitmap(): Bitmap? = facesByModel[this]

/** Uploads a picture; its address on the server. */
suspend fun ViewModel.uploadBitmap(bitmap: Bitmap): String? = withContext(Dispatchers.IO) {
    val out = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
    upload("face.jpg", "image/jpeg", out.toByteArray())
}

/** A picture the server already keeps is used as it is; one on the phone is uploaded first. */
suspend fun ViewModel.uploadImage(url: String): String =
    if (url.startsWith("http://") || url.startsWith("https://")) url else uploadFile(url) ?: ""

/** Uploads a photo of the phone's album; its address on the server. */
suspend fun loadImageUrl(viewModel: ViewModel, path: String): String? = uploadFile(path)

/** The user's own photo for dressing up together with the companion. */
suspend fun ViewModel.uploadSelfPicture(
    fm: FragmentManager?,
    onState: ((Int) -> Unit)?,
    onPicked: ((LocalMedia) -> Unit)?,
    reUploadOnly: Boolean,
): String? = pickCheckUpload(this, fm, onState, onPicked, reUploadOnly)

/**
 * Checks the user's own photo kept on the server again: its address when it may still be used,
 * "-1" when the user asks to upload another one, null otherwise.
 */
suspend fun ViewModel.verifyOwnerFace(
    url: String,
    fm: FragmentManager?,
    isAutoCheck: Boolean,
    onStateChanged: ((Int) -> Unit)?,
): String? {
    val bitmap = withContext(Dispatchers.IO) {
        runCatching {
            Glide.with(app.util.AppContextHolder.getContext()).asBitmap().load(url).submit(MAX_SIDE, MAX_SIDE).get()
        }.getOrNull()
    }
    if (bitmap == null) {
        onStateChanged?.invoke(4)
        return null
    }
    val action = checkFace(this, bitmap, fm, isAutoCheck)
    onStateChanged?.invoke(2)
    return when (action) {
        null, ResultAction.ENSURE -> url
        ResultAction.RE_UPLOAD -> "-1"
        else -> null
    }
}

/**
 * Gives the companion a new picture: one from the album, with a usable face, uploaded. True when
 * the companion now has it.
 */
suspend fun Fragment.checkLoverValid(loverId: String): Boolean {
    val url = pickCheckUpload(null, childFragmentManager, null, null) ?: return false
    val result = Http.createService(AiBoyFriendApi::class.java).loverUpdate(loverId, mapOf("avatar_url" to url))
    return result.ec == 0
}

/** What the face-change page needs to know of a photo on the phone. */
object MediaUtils {
    /** Width and height as stored (before any rotation the photo's EXIF asks for). */
    fun getImageSizeForUrl(path: String?): IntArray {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        path?.let { BitmapFactory.decodeFile(it, bounds) }
        return intArrayOf(bounds.outWidth.coerceAtLeast(0), bounds.outHeight.coerceAtLeast(0))
    }

    /** The EXIF orientation of the photo (6 and 8 are turned by 90 degrees), 0 when unknown. */
    fun getImageOrientationForUrl(context: android.content.Context?, path: String?): Int =
        runCatching { android.media.ExifInterface(path!!).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0) }
            .getOrDefault(0)
}
