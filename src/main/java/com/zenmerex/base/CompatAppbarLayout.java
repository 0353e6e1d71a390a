/*
 * A RelativeLayout that can draw a line along its bottom edge over its children. The showShadow
 * attribute turns the line on and shadowCorlor colors it, with the toolbar_shadow_color resource
 * as the fallback. The attributes are read once at construction into a stroke paint that
 * dispatchDraw uses.
 */
package com.zenmerex.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CompatAppbarLayout extends RelativeLayout {

    public Paint paint;

    public boolean showShadow = false;

    public int shadowColor;

    public CompatAppbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
    }

    public CompatAppbarLayout(Context context) {
        super(context);
        initAttrs(context,null);
    }

    /**
     * Without attrs, from the code-only constructor, showShadow stays false, so no line is drawn
     * unless the field is set later.
     */
    public final void initAttrs(Context context, AttributeSet attrs){
        shadowColor = getResources().getColor(R.color.toolbar_shadow_color);
        if (attrs!=null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CompatAppbarLayout);
            showShadow = typedArray.getBoolean(R.styleable.CompatAppbarLayout_showShadow,showShadow);
            shadowColor = typedArray.getColor(R.styleable.CompatAppbarLayout_shadowCorlor,getResources().getColor(R.color.toolbar_shadow_color));
            typedArray.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadowColor);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super.dispatchDraw puts the line on top of the children.
        if (showShadow&&paint!=null) {
            // With height 56 the line runs along y 55. The default stroke width of 0 gives a
            // hairline.
            canvas.drawLine(0,getHeight()-1,getWidth(),getHeight()-1,paint);
        }
    }
}
