// Written by hand in place of the binding that the Android Gradle plugin generates from
// activity_home, with only the views that HomeActivity binds.
package com.alderen.princesslot.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.alderen.princesslot.R

/**
 * Finds each view once, in the constructor, and gives ViewDataBinding no component and zero local
 * fields; the `!!` on each lookup throws at once if the inflated layout lacks that id, so these
 * ids and the layout must change together.
 */
class ActivityHomeBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    val imgSplash: ImageView = root.findViewById(R.id.img_splash)!!
    val mainContent: LinearLayout = root.findViewById(R.id.main_content)!!
    val imgOrder: TextView = root.findViewById(R.id.img_order)!!
    val imgMain: TextView = root.findViewById(R.id.img_main)!!
    val item1: TextView = root.findViewById(R.id.item1)!!
    val item2: TextView = root.findViewById(R.id.item2)!!

    /**
     * No variables are bound, so every hook does nothing: nothing is ever pending, setVariable
     * accepts no id, and no field change is handled.
     */
    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
