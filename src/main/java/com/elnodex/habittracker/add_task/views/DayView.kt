/*
 * Shows a day label from an inflated layout, styled as active or inactive. Setting day or
 * isActive, also through toggle, calls refresh, which sets the text and swaps the circle
 * background and the text colour. Every constructor inflates first; the two XML constructors then
 * read the active and day attributes.
 */
package com.elnodex.habittracker.add_task.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elnodex.habittracker.R

class DayView : FrameLayout {

    /**
     * Any set re-applies text and style at once through refresh; null leaves the label empty.
     */
    var day: String? = null
        set(value) {
            field = value
            refresh()
        }
    var isActive: Boolean = false
        set(value) {
            field = value
            refresh()
        }

    private var dayTextView: TextView? = null

    constructor(context: Context?) : super(context) {
        // Inflating with this as root attaches the layout here, so findViewById finds the label;
        // this constructor reads no attributes and calls no refresh, so the label stays as
        // inflated until a property is set.
        View.inflate(this.context, R.layout.view_day, this)?.apply {
            dayTextView = findViewById(R.id.dayTextView)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

        View.inflate(this.context, R.layout.view_day, this)?.apply {
            dayTextView = findViewById(R.id.dayTextView)
        }
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr) {

        View.inflate(this.context, R.layout.view_day, this)?.apply {
            dayTextView = findViewById(R.id.dayTextView)
        }
        init(attrs)
    }

    fun toggle() {
        isActive = !isActive
    }

    private fun init(set: AttributeSet?) {
        applyAttributes(set)
        refresh()
    }

    private fun applyAttributes(set: AttributeSet?) {
        // Both style arguments are 0, so the constructor's defStyleAttr plays no part; recycle in
        // finally frees the array even if a read throws.
        context.theme.obtainStyledAttributes(set, R.styleable.DayView, 0, 0)
                .apply {
                    try {
                        isActive = getBoolean(R.styleable.DayView_active, false)
                        day = getString(R.styleable.DayView_day)
                    } finally {
                        recycle()
                    }
                }
    }

    private fun refresh() {
        dayTextView?.text = day
        if (isActive) {
            dayTextView?.background = ContextCompat.getDrawable(context, R.drawable.circle_day_enabled)
            dayTextView?.setTextColor(ContextCompat.getColor(context, R.color.daysTextEnabledColor))
        } else {
            dayTextView?.background = ContextCompat.getDrawable(context, R.drawable.circle_day_disabled)
            dayTextView?.setTextColor(ContextCompat.getColor(context, R.color.daysTextDisabledColor))
        }
    }
}
