// Stand-in for the Tapjoy SDK's placement (com.tapjoy), which the registry does not serve; not
// the real SDK. A request on a connected SDK always has content; showing it puts up a plain
// full-screen offerwall page with the placement's name and one offer, reported shown and, once
// closed, dismissed. An offer completed on the page is credited when the page is closed (Tapjoy).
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
        var completed = false
        PlainFullScreen.show(activity, name, "Complete an offer: ${Tapjoy.OFFER_AMOUNT} ${Tapjoy.CURRENCY}", { completed = true },
            { listener.onContentShow(this) }, {
                listener.onContentDismiss(this)
                if (completed) Tapjoy.earn(Tapjoy.OFFER_AMOUNT)
            })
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
