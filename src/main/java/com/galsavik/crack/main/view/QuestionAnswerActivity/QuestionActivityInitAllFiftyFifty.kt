/*
 * Calls the fifty-fifty API; on any exception it hides progress and shows the internet error
 * message.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import com.galsavik.crack.utils.showMessageInternet

internal suspend fun QuestionActivity.initAllFiftyFifty() {
    try {

        useFiftyFiftyApi()

    } catch (e: Exception) {
        pref.hideProgress()
        showMessageInternet(this, e)

    }
}
