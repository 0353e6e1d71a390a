package app.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

/**
 * The app's resources and screen sizes, read through the application context. The callers know it
 * under several names (DimensionUtils, UIUtils, DimenHelper, DensityUtils, ...), so one value has
 * several member names here. Dimensions are whole pixels.
 */
object ResourceUtils {
    @JvmStatic fun getResources(): Resources = AppContextHolder.getContext().resources

    @JvmStatic fun getString(id: Int, vararg args: Any?): String = getResources().getString(id, *args)
    @JvmStatic fun string(id: Int, vararg args: Any?) = getString(id, *args)
    @JvmStatic fun formatString(id: Int, vararg args: Any?) = getString(id, *args)
    @JvmStatic fun formatRes(id: Int, vararg args: Any?) = getString(id, *args)
    @JvmStatic fun getFormatString(id: Int, vararg args: Any?) = getString(id, *args)
    @JvmStatic fun getFormattedString(id: Int, vararg args: Any?) = getString(id, *args)
    @JvmStatic fun getStringArray(id: Int): Array<String> = getResources().getStringArray(id)

    @JvmStatic fun getColor(id: Int): Int = getResources().getColor(id, null)
    @JvmStatic fun getDrawable(id: Int): Drawable = getResources().getDrawable(id, null)

    @JvmStatic fun getDimensionPixelSize(id: Int): Int = getResources().getDimensionPixelSize(id)
    @JvmStatic fun getDimensionPixel(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getDimension(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getPixelSize(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getPixels(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getPx(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getDp(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getDimen(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getDimenPx(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun dimenPx(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun dimenToPx(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun dimens(id: Int) = getDimensionPixelSize(id)
    /** An Int is a dimension resource id; a Float is a length in dp. */
    @JvmStatic fun dpToPx(id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun dpToPx(dp: Float): Int = Math.round(dp * getDensity())
    @JvmStatic fun dpToPx(context: Context?, dp: Float) = dpToPx(dp)
    @JvmStatic fun pxToDp(context: Context?, px: Int): Int = Math.round(px / getDensity())
    @JvmStatic fun getDensity(): Float = getResources().displayMetrics.density

    /** The same, for callers that pass the screen they draw on (a context, fragment or view). */
    @JvmStatic fun getDimensionPixelSize(owner: Any?, id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getDimension(owner: Any?, id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getPixelSize(owner: Any?, id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getDimen(owner: Any?, id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun getDimenPx(owner: Any?, id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun dimenPx(owner: Any?, id: Int) = getDimensionPixelSize(id)
    @JvmStatic fun toPx(owner: Any?, id: Int) = getDimensionPixelSize(id)

    /** android.resource:// address of a resource of this app, for image loaders that take a Uri. */
    @JvmStatic fun getResourceUri(context: Context, id: Int): Uri = Uri.parse(
        "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$id")
    @JvmStatic fun resourceUri(context: Context, id: Int) = getResourceUri(context, id)

    /** The window's size, without the system bars. */
    @JvmStatic fun getScreenWidth(): Int = getResources().displayMetrics.widthPixels
    @JvmStatic fun getScreenHeight(): Int = getResources().displayMetrics.heightPixels
    @JvmStatic fun getScreenWidth(context: Context?) = getScreenWidth()
    @JvmStatic fun getScreenHeight(context: Context?) = getScreenHeight()
    @JvmStatic fun screenWidth() = getScreenWidth()
    @JvmStatic fun screenHeight(context: Context?) = getScreenHeight()
    @JvmStatic fun getWidth() = getScreenWidth()
    @JvmStatic fun getScreenSize(context: Context?) = intArrayOf(getScreenWidth(), getScreenHeight())

    /** The whole display, system bars included. */
    @JvmStatic fun getRealScreenWidth(): Int = realMetrics().widthPixels
    @JvmStatic fun getRealScreenHeight(): Int = realMetrics().heightPixels
    @JvmStatic fun getRealHeight() = getRealScreenHeight()
    @JvmStatic fun getScreenHeightCompat() = getRealScreenHeight()

    private fun realMetrics() = DisplayMetrics().also {
        (AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.getRealMetrics(it)
    }

    @JvmStatic fun getStatusBarHeight(context: Context?): Int = StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext())
    @JvmStatic fun statusBarHeight(context: Context?) = getStatusBarHeight(context)
    @JvmStatic fun getTopInset(activity: Activity?) = getStatusBarHeight(activity)

    /** Height of the theme's action bar (title bar). */
    @JvmStatic fun getTitleBarHeight(context: Context): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)
        return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
    }

    /** Lays the activity out under a transparent status bar. */
    @JvmStatic fun setupStatusBar(activity: Activity) = StatusBarUtils.setTransparentStatusBar(activity.window)
}

fun Int.getDimensionPixelSize() = ResourceUtils.getDimensionPixelSize(this)
fun Int.getColor() = ResourceUtils.getColor(this)
fun Int.getDrawable() = ResourceUtils.getDrawable(this)
fun Any.dimenPx(id: Int) = ResourceUtils.getDimensionPixelSize(id)
fun screenWidth() = ResourceUtils.getScreenWidth()

/** A count as it is shown beside a title: 12345 reads 1.2万. */
fun format(count: Int): String = if (count < 10000) "$count" else String.format("%.1f万", count / 10000f)
