package com.chad.mexicocalendario.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that sizes its height to the height of its first child
 */
class WrapContentViewPager : ViewPager {
    /**
     * Constructor that is used when creating the view from code
     *
     * @param context - the Context that is being used
     */
    constructor(context: Context?) : super(context!!) {}

    /**
     * Contructor that is called when inflating a view from XML.
     *
     * @param context - the context that is being used
     * @param attrs   - the xml attributes
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}

    /**
     * Called when a view should measure itself to determine the size of the view based on the
     * values passed with the call.
     *
     * @param widthMeasureSpec  - what is the space that has been allocated for the width
     * @param heightMeasureSpec - what is the space that has been allocated for the height
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // ViewPager adds its pages while it measures, so the first pass measures them in.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // If there are no children the height stays 0, and the pager is measured 0 pixels tall.
        var height = 0
        if (childCount > 0) {
            val child = getChildAt(0)
            // UNSPECIFIED lets the first child report its full natural height whatever the
            // parent's height limit is.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = child.measuredHeight
        }
        // Forces that height with EXACTLY. Other pages may be taller or shorter than the first
        // child and get the same height.
        super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                height, MeasureSpec.EXACTLY
            )
        )
    }
}
