package com.syverio.aiboyfriend.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The custom companion's picture behind the chat. */
class MeteorIsomerismImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
