/*
 * Plays one remote video full screen and, when playback reaches its end while the device is
 * online, calls the reward endpoint and closes the screen on success. The link arrives as the
 * "videoLink" intent extra, is turned into a share URL by S3Utils, and is streamed through a local
 * caching proxy into an ExoPlayer instance. The player and proxy are built and torn down together
 * as lifecycle callbacks fire, split at API level 24. The saved position, window and play flag
 * carry playback across those rebuilds. A nested listener maps player states onto PrefHelper's
 * shared progress dialog, screen-on and offline toasts.
 */
package com.galsavik.crack.main.view.rewardsActivity

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.danikula.videocache.HttpProxyCacheServer
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.galsavik.crack.R
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToasts
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

class WatchVideosActivity : AppCompatActivity(), View.OnClickListener {
    private var simpleExoPlayer: SimpleExoPlayer? = null
    var playerView: PlayerView? = null
    private var playbackStateListener: PlaybackStateListener? = null
    private val TAG: String = WatchVideosActivity::class.java.name
    /**
     * Together with currentWindow and playbackPosition, this is written by releasePlayer and read
     * by initializePlayer. A rebuilt player therefore resumes where the previous one stopped and
     * keeps its play/pause choice.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0
    lateinit var pref: PrefHelper
    private var video_url:String = ""
    private lateinit var ivVideoPlayBack: ImageView
    /**
     * A new proxy is built on each initializePlayer that has a URL. It is stored here so
     * releasePlayer can shut down the same instance the player reads from.
     */
    private var videoProxyServer: HttpProxyCacheServer? = null
    lateinit var networkConnectivity: NetworkConnectivity
    /**
     * Set in onCreate and passed to the coroutine in EarnByWatchingVideo. It hides the progress
     * dialog and logs any exception that escapes that coroutine's own try/catch.
     */
    lateinit var myHandler: CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_watch_ad)
        // pref must exist before myHandler and the listener run, since both reach the progress
        // dialog through it.
        pref = PrefHelper(this)
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        ivVideoPlayBack = findViewById(R.id.ivVideoPlayBack)
        ivVideoPlayBack.setOnClickListener(this)
        // The URL has to be resolved here, before onStart or onResume call initializePlayer, which
        // reads video_url.
        getData()
        playerView = findViewById(R.id.exoVideoView)
        // Created before the first initializePlayer, which registers it with !!. If this line ran
        // after onStart, that call would throw.
        playbackStateListener = PlaybackStateListener()
    }

    private fun getData(){
        // When the extra is present, the raw link is logged and then replaced by the share URL
        // S3Utils returns. When it is absent, the field becomes a one-space string.
        video_url = if(intent.getStringExtra("videoLink") != null){
            video_url = intent.getStringExtra("videoLink")!!
            Log.i("videoLink", video_url)
            S3Utils.generateS3ShareUrl(this, video_url)
        }else{
            " "
        }

    }

    private fun initializePlayer() {
        // The null guard makes repeated calls from onStart and onResume no-ops while a player
        // exists.
        if (simpleExoPlayer == null) {
            val bandWidth = DefaultBandwidthMeter()
            val trackSelector: DefaultTrackSelector = DefaultTrackSelector(this)
          val loadControl = DefaultLoadControl()

            simpleExoPlayer = SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandWidth)
                .setLoadControl(loadControl)
                .build()
            // sets the player view
            this.findViewById<PlayerView>(R.id.exoVideoView).player = simpleExoPlayer
            simpleExoPlayer!!.playWhenReady = playWhenReady
            // Resumes from the window and position saved by releasePlayer. On first launch both
            // are zero, so playback starts at the beginning.
            simpleExoPlayer!!.seekTo(currentWindow, playbackPosition)
            val mediaDataSourceFactory =  DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, "Application Name"),
                bandWidth
            )
            simpleExoPlayer!!.seekTo(currentWindow, playbackPosition)
            simpleExoPlayer!!.addListener(playbackStateListener!!)

            if(video_url != "") {

                // The local caching proxy stores up to 1024 * 1024 * 1024 bytes (1 GiB). The
                // player reads the proxy URL, not the remote one. releasePlayer() shuts it down.
                val videoProxyServer: HttpProxyCacheServer =
                    HttpProxyCacheServer.Builder(this)
                        .maxCacheSize(1024 * 1024 * 1024.toLong())
                        .build()
                // 1024 * 1024 is computed as Int (1048576), then multiplied by the Long 1024,
                // giving 1073741824L.
                this.videoProxyServer = videoProxyServer
                // sends the media to source and prepare it
                val mediaSource: MediaSource =
                    ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(Uri.parse(videoProxyServer.getProxyUrl(video_url)))
                // prepare starts loading. With playWhenReady true, the video plays as soon as the
                // player reaches STATE_READY.
                simpleExoPlayer!!.prepare(mediaSource)
                simpleExoPlayer!!.playWhenReady = playWhenReady
            }
        }
    }

    /**
     * Saves the play flag, position and window first, because they can't be read after release. It
     * then detaches the listener, releases the player, shuts the proxy and nulls both, so the next
     * initializePlayer builds fresh ones.
     */
    private fun releasePlayer() {
        if (simpleExoPlayer != null) {
            playWhenReady = simpleExoPlayer!!.playWhenReady
            playbackPosition = simpleExoPlayer!!.currentPosition
            currentWindow = simpleExoPlayer!!.currentWindowIndex
            simpleExoPlayer!!.removeListener(playbackStateListener!!)
            simpleExoPlayer!!.release()
            videoProxyServer?.shutdown()
            videoProxyServer = null
            simpleExoPlayer = null
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart() called")
        // From API 24 the player lives from onStart to onStop. Below that it lives from onResume
        // to onPause, mirrored by the release branches in onPause and onStop.
        if (Util.SDK_INT >= 24) {
            initializePlayer()
        }
    }

    private fun hideSystemUi() {
        // Immersive-sticky flags on the player view hide the status and navigation bars. They are
        // reapplied in each onResume, since the system can clear them.
        this.findViewById<PlayerView>(R.id.exoVideoView).systemUiVisibility = (SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or SYSTEM_UI_FLAG_FULLSCREEN
                    or SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_LOW_PROFILE)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause() called")
        if (Util.SDK_INT < 24) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop() called")
        if (Util.SDK_INT >= 24) {
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        // Besides the pre-24 case, this builds a player on API 24+ whenever none exists at resume.
        // If onStart already built one, the null check skips it.
        if (Util.SDK_INT < 24 || simpleExoPlayer == null) {
            initializePlayer()
        }
    }

    /**
     * Each state sets keepScreenOn and shows or hides the shared dialog. pref.mDialog is
     * dereferenced with !!, so it must be non-null before any callback arrives.
     */
    inner class PlaybackStateListener : Player.EventListener {

        override fun onPlaybackStateChanged(state: Int) {
            var stateString: String = state.toString()
            when (state) {
                Player.STATE_IDLE -> {
                    this@WatchVideosActivity.findViewById<PlayerView>(R.id.exoVideoView).keepScreenOn = false
                    if (isNetworkAvailable(this@WatchVideosActivity)) {
                        // Idle shows the dialog only if it isn't already up. Buffering calls
                        // showProgress without that check.
                        if (!pref.mDialog!!.isShowing) {
                            pref.showProgress(this@WatchVideosActivity)
                        }
                        stateString = state.toString()
                        Log.i("ExoPlayer.STATE_IDLE", "ExoPlayer.STATE_IDLE")
                    } else {
                        if (pref.mDialog!!.isShowing) {
                            pref.hideProgress()
                        }
                        showToasts(
                            this@WatchVideosActivity,
                            "Please check your internet connection and try again.")
                    }
                }
                Player.STATE_BUFFERING -> {
                    this@WatchVideosActivity.findViewById<PlayerView>(R.id.exoVideoView).keepScreenOn = true
                    if (isNetworkAvailable(this@WatchVideosActivity)) {
                        pref.showProgress(this@WatchVideosActivity)
                        stateString = state.toString()
                        Log.i("ExoPlyerSTATE_BUFERING", "ExoPlayer.STATE_BUFFERING")
                    } else {
                        if (pref.mDialog!!.isShowing) {
                            pref.mDialog!!.hide()
                        }
                        showToasts(
                            this@WatchVideosActivity,
                            "Please check your internet connection and try again.")
                    }
                }
                Player.STATE_READY -> {
                    // Ready always dismisses the dialog first, so a buffering spinner goes away
                    // once playback can start, whatever the network check then finds.
                    if (pref.mDialog!!.isShowing) {
                        pref.mDialog!!.hide()
                    }
                    this@WatchVideosActivity.findViewById<PlayerView>(R.id.exoVideoView).keepScreenOn = true
                    if (isNetworkAvailable(this@WatchVideosActivity)) {
                        stateString = state.toString()
                        Log.i("ExoPlayer.STATE_READY", "ExoPlayer.STATE_READY")
                    } else {
                        if (pref.mDialog!!.isShowing) {
                            pref.hideProgress()
                        }
                        showToasts(
                            this@WatchVideosActivity,
                            "Please check your internet connection and try again.")
                    }
                }
                Player.STATE_ENDED -> {
                    this@WatchVideosActivity.findViewById<PlayerView>(R.id.exoVideoView).keepScreenOn = false
                    if (pref.mDialog!!.isShowing) {
                        pref.hideProgress()
                    }
                    // Only an online end of playback triggers the reward call. Offline, the user
                    // gets a toast and the activity stays open with no reward.
                    if (isNetworkAvailable(this@WatchVideosActivity)) {
                        EarnByWatchingVideo()
                        stateString = state.toString()
                        Log.i("ExoPlayer.STATE_ENDED", "ExoPlayer.STATE_ENDED")
                    } else {
                        showToasts(
                            this@WatchVideosActivity,
                            "Please check your internet connection and try again.")
                    }
                }
                else -> {
                    this@WatchVideosActivity.findViewById<PlayerView>(R.id.exoVideoView).keepScreenOn = false
                    Log.i("ExoPlayer.ELSE", "ExoPlayer.ELSE")
                    if (pref.mDialog!!.isShowing) {
                        pref.hideProgress()
                    }
                }

            }
            // stateString holds the numeric state, so this log shows a number rather than a state
            // name.
            Log.d("TAG", "changed state to $stateString")
        }
    }

    /**
     * Shows the dialog, then runs the request in lifecycleScope, which cancels it if the activity
     * is destroyed. Exceptions from the request land in the catch below. Anything thrown from that
     * catch goes to myHandler.
     */
    private fun EarnByWatchingVideo() {
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            try {
                earnByWatchingVideosApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@WatchVideosActivity, e)
            }
        }

    }
    private suspend fun earnByWatchingVideosApi() {
        // The auth token from PrefHelper is sent as a Bearer header. The dialog is hidden once any
        // response returns, successful or not.
        val response = RetrofitFactory.api.earnByWatchingVideos("Bearer ${pref.getAuthToken()}")
        if (pref.mDialog!!.isShowing) {
            pref.hideProgress()
        }
        if(response.isSuccessful){
            when{
                // A successful response with a null body does nothing and leaves the activity
                // open.
                response.body() != null->{
                    showToasts(this, "Pills earn successfully.")
                    finish()
                }
            }
        }else{
            try{
                // The error body is parsed as JSON and its "message" field is shown: 401 or 403
                // gets the blocking dialog, other codes get a toast. A null body, invalid JSON or
                // a missing key throws and falls to showMessageInternet.
                val jObjError = JSONObject(response.errorBody()?.string())
                when{
                    response.code() == 401 || response.code() == 403 ->{
                        showDialogBlock(this, jObjError.getString("message") )
                    }else ->{
                        showToasts(this, jObjError.getString("message"))
                    }
                }
            }catch (e: Exception){
                showMessageInternet(this, e)
            }

        }
    }

    override fun onBackPressed() {
        // The dialog is dismissed before the default back handling, so it isn't left attached to a
        // finishing activity.
        if (pref.mDialog!!.isShowing) {

            pref.hideProgress()
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // ivVideoPlayBack is the only handled target. It closes the screen without calling the
        // reward endpoint.
        when (v?.id) {
            R.id.ivVideoPlayBack -> {
                this.finish()
            }
        }
    }
}
