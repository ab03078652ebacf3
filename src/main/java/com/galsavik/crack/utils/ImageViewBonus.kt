/*
 * Backs a Drawable? property on a View with an ImageView: each set stores the value and shows it;
 * each get returns the stored value, null at first, not the view's drawable.
 */
package com.galsavik.crack.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ImageViewBonus(private val imageView: ImageView, private val hideWhenEmpty: Boolean = true) : ReadWriteProperty<View, Drawable?> {
    private var value: Drawable? = null

    override fun getValue(thisRef: View, property: KProperty<*>): Drawable? {
        return value
    }

    override fun setValue(thisRef: View, property: KProperty<*>, value: Drawable?) {
        this.value = value
        imageView.setImageDrawable(value)
        // Null hides the view (GONE, taking no space) by default; with hideWhenEmpty false it
        // stays VISIBLE but blank.
        imageView.visibility = if (hideWhenEmpty && value == null) View.GONE else View.VISIBLE
    }
}
