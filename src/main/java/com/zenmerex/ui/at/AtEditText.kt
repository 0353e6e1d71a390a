package com.zenmerex.ui.at

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A text input that keeps the @mentions put into it: typing "@" asks the listener for a user, and
 * addAt writes "@name" in its place. A mention whose text is edited away is dropped.
 */
class AtEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /** One mention: the user's id, the name shown, and where "@name" starts and ends in the text. */
    class Entity(val id: String, val name: String, val start: String, val end: String)

    interface OnAtInputListener {
        fun onAtClick()
    }

    val atListV2 = CopyOnWriteArrayList<Entity>()
    private var atInputListener: OnAtInputListener? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val delta = count - before
                if (delta != 0) for (i in atListV2.indices) {
                    val e = atListV2[i]
                    if (e.start.toInt() >= start + before) {
                        atListV2[i] = Entity(e.id, e.name, (e.start.toInt() + delta).toString(), (e.end.toInt() + delta).toString())
                    }
                }
                if (count == 1 && s[start] == '@') atInputListener?.onAtClick()
            }

            override fun afterTextChanged(s: Editable) {
                atListV2.removeAll { val end = it.end.toInt(); end > s.length || s.substring(it.start.toInt(), end) != "@${it.name}" }
            }
        })
    }

    fun setOnAtInputListener(listener: OnAtInputListener?) {
        atInputListener = listener
    }

    /** Writes "@name" from start to the end of the text (over a typed "@"), as a mention of userId ending at end. */
    fun addAt(userId: String, name: String, start: String, end: String) {
        val from = start.toInt()
        val mention = Entity(userId, name.trim(), start, end)
        text?.replace(from, length(), "@${name.trimStart()}")
        atListV2.add(mention)
        setSelection(length())
    }

    fun reset() {
        atListV2.clear()
    }
}
