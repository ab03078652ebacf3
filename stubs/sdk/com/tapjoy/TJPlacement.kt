// Stand-in for the Tapjoy SDK's placement (com.tapjoy), which the registry does not serve; not
// the real SDK. A request on a connected SDK always has content; showing it puts up a plain
// full-screen page with the placement's name, reported shown and, once closed, dismissed.
package com.tapjoy

import sdkstub.PlainFullScreen

class TJPlacement(val name: String, private val listener: TJPlacementListener) {
    var isContentAvailable = false
        private set

    fun requestContent() {
        Tapjoy.mainHandler.post {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, TJError(0, "Tapjoy is not connected"))
            } else {
                isContentAvailable = true
                listener.onRequestSuccess(this)
                listener.onContentReady(this)
            }
        }
    }

    fun showContent() {
        val activity = Tapjoy.resumedActivity?.get() ?: return
        isContentAvailable = false
        PlainFullScreen.show(activity, name, { listener.onContentShow(this) }, { listener.onContentDismiss(this) })
    }
}

interface TJPlacementListener {
    fun onRequestSuccess(placement: TJPlacement?)
    fun onRequestFailure(placement: TJPlacement?, error: TJError?)
    fun onContentReady(placement: TJPlacement?)
    fun onContentShow(placement: TJPlacement?)
    fun onContentDismiss(placement: TJPlacement?)
    fun onPurchaseRequest(placement: TJPlacement?, request: TJActionRequest?, productId: String?)
    fun onRewardRequest(placement: TJPlacement?, request: TJActionRequest?, itemId: String?, quantity: Int)
    fun onClick(placement: TJPlacement?)
}
