// Written by hand in place of the classes that the Android Gradle plugin generates: DataBindingUtil
// creates this mapper, which knows only activity_home.
package androidx.databinding

import android.view.View
import com.alderen.princesslot.R
import com.alderen.princesslot.databinding.ActivityHomeBinding

interface DataBindingComponent

/**
 * Returns a binding only for activity_home's layout id; every other layout id and every request
 * for several views gets null, so no other layout can be bound through this mapper.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_home) ActivityHomeBinding(view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    /**
     * Answers 0 for every tag, so no layout is ever found from a view tag.
     */
    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
