/*
 * Walks through the start of a round via the category wheel. A spin opens either the landed-on
 * category screen or, on the Infection slot, the end-game screen. From the landed-on screen the
 * player can start a solo quiz, a battle or a your-turn round on the stub server, or spend a
 * respin. From the end-game screen the player can spend a life, end the game, or open free
 * rewards, the drug store or sharing. Each screen is built directly with the extras the previous
 * screen would send, and nextScreen gives the intent it started. User 1 is the logged-in player
 * and user 2 the opponent. Quizzes 301 and 302 are known to the stub server, and 302 has expired.
 */
package com.galsavik.crack.startgame

import android.content.Intent
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.DrugiqCongratulationActivity
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.categoryChooseActivities.EndGameActivity
import com.galsavik.crack.main.view.categoryChooseActivities.GotCategorySpinActivity
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.mainActivities.DrugStoreActivity
import com.galsavik.crack.main.view.mainActivities.FreeRewardsActivity
import com.galsavik.crack.me
import com.galsavik.crack.stubServer
import com.galsavik.crack.waitFor
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The category wheel, the category it lands on, and the end of a round on the "Infection" slot. */
@RunWith(RobolectricTestRunner::class)
class CategoryWheelTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        // The landed-on screen shows the category's picture with Picasso, which takes its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Its landing sound is a silent placeholder that Robolectric cannot read: one second of media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * By default the wheel gets no source and no quiz.
     */
    private fun wheel(intent: Intent = Intent(app, CategorySpinActivity::class.java)) =
        Robolectric.buildActivity(CategorySpinActivity::class.java, intent).setup().get()

    /** The landed-on screen, as the wheel opens it for Cardiology. */
    private fun landedOnCardiology(quizId: Int = 0, source: String = "") = Robolectric.buildActivity(
        GotCategorySpinActivity::class.java,
        Intent(app, GotCategorySpinActivity::class.java).putExtra("source", source).putExtra("quizId", quizId)
            .putExtra("cat", "Cardiology").putExtra("catID", 1).putExtra("largeUrl", "category/cardiology_large.png")
    ).setup().get()

    /**
     * The end-game screen is opened as after a round, with source "Congratulations" and the given
     * quiz.
     */
    private fun endGame(quizId: Int) = Robolectric.buildActivity(
        EndGameActivity::class.java,
        Intent(app, EndGameActivity::class.java).putExtra("source", "Congratulations").putExtra("quizId", quizId)
    ).setup().get()

    @Test
    fun theWheelLandsOnACategory() {
        cacheCategories(1)
        pref.gametype = "Solo"
        val spin = wheel()
        spin.spin()
        // The spin lands on Cardiology, id 1, with its large picture.
        val got = nextScreen(spin, GotCategorySpinActivity::class.java)
        assertEquals("Cardiology", got.getStringExtra("cat"))
        assertEquals(1, got.getIntExtra("catID", 0))
        assertEquals("category/cardiology_large.png", got.getStringExtra("largeUrl"))
        // No quiz exists yet for solo play, so quizId is 0; the quiz is created only when the game
        // starts.
        assertEquals(0, got.getIntExtra("quizId", -1))
    }

    @Test
    fun theInfectionSlotEndsTheRound() {
        // Set up with 7 instead of 1, the spin opens the end-game screen rather than a category.
        cacheCategories(7)
        val spin = wheel(Intent(app, CategorySpinActivity::class.java).putExtra("source", "Congratulations").putExtra("quizId", 301))
        spin.spin()
        val end = nextScreen(spin, EndGameActivity::class.java)
        // The source and quiz id are passed through to the end-game screen.
        assertEquals("Congratulations", end.getStringExtra("source"))
        assertEquals(301, end.getIntExtra("quizId", 0))
    }

    @Test
    fun aCategoryTheQuizHasPlayedIsSpunAgain() {
        // In this one-player quiz, player 1 has already played category 1, the one the wheel lands
        // on.
        val quiz = stubServer.state.newQuiz(false, 1, 0)
        quiz.players.getValue(1).pick(1)
        cacheCategories(1)
        pref.gametype = "Solo"
        val spin = wheel(Intent(app, CategorySpinActivity::class.java).putExtra("source", "Congratulations").putExtra("quizId", quiz.id))
        spin.spin()
        // The server refuses the repeated category, and the toast names it.
        waitFor { latestToastText() == "You have already played Cardiology in this quiz. Spin again!" }
        // The spin button is enabled again so the player can spin once more.
        assertEquals(true, spin.findViewById<android.view.View>(R.id.txtSpinWheel).isEnabled)
    }

    @Test
    fun startingASoloGameCreatesItsQuiz() {
        pref.gametype = "Solo"
        val got = landedOnCardiology()
        got.tap(R.id.txtstartGme)
        val drugIq = nextScreen(got, DrugiqCongratulationActivity::class.java)
        // Starting creates the quiz on the server, and its id comes back in the next intent.
        val quiz = stubServer.state.quizzes.getValue(drugIq.getIntExtra("quizId", 0))
        assertEquals(false, quiz.double)
        // The quiz is single-player, and player 1 holds category 1, Cardiology.
        assertEquals(1, quiz.players.getValue(1).category)
        assertEquals("Cardiology", drugIq.getStringExtra("cat"))
    }

    @Test
    fun startingABattleChallengesTheOpponent() {
        pref.gametype = "Battle"
        // The opponent is read from preferences.
        pref.opponentId = 2
        val got = landedOnCardiology()
        got.tap(R.id.txtstartGme)
        val quiz = stubServer.state.quizzes.getValue(nextScreen(got, DrugiqCongratulationActivity::class.java).getIntExtra("quizId", 0))
        // A battle creates a two-player quiz with the player as user1 and the opponent as user2.
        assertEquals(listOf(true, 1, 2), listOf(quiz.double, quiz.user1, quiz.user2))
    }

    @Test
    fun playingYourTurnJoinsTheChallenge() {
        pref.gametype = "YourTurn"
        val got = landedOnCardiology(quizId = 301)
        got.tap(R.id.txtstartGme)
        // A your-turn round joins the existing quiz 301 instead of creating one.
        assertEquals(301, nextScreen(got, DrugiqCongratulationActivity::class.java).getIntExtra("quizId", 0))
        // The player's category is set on that quiz.
        assertEquals(1, stubServer.state.quizzes.getValue(301).players.getValue(1).category)
    }

    @Test
    fun anExpiredChallengeShowsTheTimeExpiredDialog() {
        cacheCategories(1)
        pref.gametype = "YourTurn"
        // Quiz 302 has expired on the server, so the spin goes through but the start is refused.
        val spin = wheel(Intent(app, CategorySpinActivity::class.java).putExtra("quizId", 302))
        spin.spin()
        val got = Robolectric.buildActivity(GotCategorySpinActivity::class.java, nextScreen(spin, GotCategorySpinActivity::class.java)).setup().get()
        got.tap(R.id.txtstartGme)
        assertEquals("Time is up: this quiz has expired.", dialogMessage())
        // The dialog's OK button leads to the dashboard.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.txtOkAdminblock).performClick()
        nextScreen(got, DashboardActivity::class.java)
    }

    @Test
    fun aRespinSpinsTheWheelAgain() {
        val got = landedOnCardiology(quizId = 301, source = "Congratulations")
        // The respin reopens the wheel with the same source, category and quiz.
        got.tap(R.id.linearUseSpin)
        val spin = nextScreen(got, CategorySpinActivity::class.java)
        assertEquals(listOf("Congratulations", "Cardiology", 301), listOf(spin.getStringExtra("source"), spin.getStringExtra("cat"), spin.getIntExtra("quizId", 0)))
        // One respin is spent, leaving 1 of the seeded 2.
        assertEquals(1, me.respin)
    }

    @Test
    fun noRespinLeftIsToldInAToast() {
        // With no respins, the tap is refused with a toast and no wheel is opened.
        me.respin = 0
        landedOnCardiology().tap(R.id.linearUseSpin)
        waitFor { latestToastText() == "You don't have enough Respin. Buy Respin to continue playing" }
    }

    @Test
    fun aLifeTakesThePlayerBackToTheWheel() {
        val end = endGame(301)
        // The life sends the player back to the wheel for the same quiz, with source
        // "Congratulations".
        end.tap(R.id.linearUseLife)
        val spin = nextScreen(end, CategorySpinActivity::class.java)
        assertEquals(listOf(301, "Congratulations"), listOf(spin.getIntExtra("quizId", 0), spin.getStringExtra("source")))
        // One life is spent, leaving 2.
        assertEquals(2, me.lives)
    }

    @Test
    fun noLifeLeftIsToldInAToast() {
        // With no lives, the tap is refused with a toast.
        me.lives = 0
        endGame(301).tap(R.id.linearUseLife)
        waitFor { latestToastText() == "You don't have enough lives. Buy Lives to continue playing" }
    }

    @Test
    fun endingTheGameOpensTheLoseScreenOrWithoutAQuizTheDashboard() {
        val end = endGame(301)
        end.tap(R.id.txtendGame)
        // With a quiz, ending the game opens the lose screen for that quiz.
        assertEquals(301, nextScreen(end, LoseActivity::class.java).getIntExtra("quizId", 0))
        // With quiz 0 there is nothing to lose, so ending goes to the dashboard.
        val noQuiz = endGame(0)
        noQuiz.tap(R.id.txtendGame)
        nextScreen(noQuiz, DashboardActivity::class.java)
    }

    @Test
    fun freeRewardsDrugStoreAndShareOpen() {
        // The end-game screen stays open, so each tap here starts its own next screen.
        val end = endGame(301)
        end.tap(R.id.txtFreeRewards)
        nextScreen(end, FreeRewardsActivity::class.java)
        end.tap(R.id.txtDrugStore)
        nextScreen(end, DrugStoreActivity::class.java)
        end.tap(R.id.txtShareEarnfree)
        val share = nextScreen(end, ShareActivity::class.java)
        // Sharing from here sends the infection event and the app's infection share text.
        assertEquals("through choose infection category", share.getStringExtra("event"))
        assertEquals(app.getString(R.string.infection_share_content), share.getStringExtra("shareContent"))
    }
}
