/*
 * Fetches questions for quizId, catID and level and passes the response to fetchLevelWiseQuestion;
 * any failure hides progress and shows the internet error message.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel.QuestionRequest
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.showMessageInternet

internal suspend fun QuestionActivity.initQuestionLoader() {
    try {
        val gameData = QuestionRequest(quizId, catID, level)

        // Solo games use the ongoing endpoint only when source is exactly soloOnGoing; every other
        // game type uses the double-player endpoints, ongoing only when source is exactly
        // BattleOnGoing, otherwise random questions.
        val response = if (pref.gametype == "Solo") {
            if (source == "soloOnGoing") {
                RetrofitFactory.api.getSinglePlayerOngoingQuestionLevelWise("Bearer " + pref.authToken, gameData)
            } else {
                RetrofitFactory.api.getRandomQuestionForSinglePlayerLevelWise("Bearer " + pref.authToken, gameData)

            }
        } else {
            if (source == "BattleOnGoing") {
                RetrofitFactory.api.getDoublePlayerOngoingQuestionLevelWise("Bearer " + pref.authToken, gameData)
            } else {
                RetrofitFactory.api.getRandomQuestionForDoublePlayerLevelWise("Bearer " + pref.authToken, gameData)
            }
        }

        fetchLevelWiseQuestion(response)

    } catch (e: Exception) {
        pref.hideProgress()
        showMessageInternet(this, e)
    }
}
