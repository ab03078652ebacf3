/*
 * Function object that forwards a clicked position to DrugStoreActivity.onItemClick.
 */
package com.galsavik.crack.main.view.mainActivities

internal class DrugStoreItemClickListener(private val activity: DrugStoreActivity) :
    (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.onItemClick(position)
    }
}
