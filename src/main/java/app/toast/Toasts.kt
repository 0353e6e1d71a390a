package app.toast

import android.widget.Toast
import app.image2.showSafely
import app.util.AppContextHolder

/** A short toast over whatever screen the receiver is on. */
fun Any.toast(message: CharSequence) = Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).showSafely()
