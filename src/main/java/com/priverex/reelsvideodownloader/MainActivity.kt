/*
 * Connects a Compose navigation tree and several Android and Play services to one shared
 * HomeViewModel. Text shared into the app by a send intent becomes the view model's link and is
 * validated once Home has handed over its validator callback. A broadcast receiver matches each
 * finished DownloadManager id against the view model's thumbnail and main download lists. When
 * both lists are done it shows a toast, shows an interstitial ad if one is loaded, and marks the
 * status completed. onCreate also loads ads, checks for an immediate update, asks for a review
 * when the status changes, requests storage permissions, and builds the animated navigation
 * between Home, Login and Medias.
 */
package com.priverex.reelsvideodownloader

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.lifecycleScope
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import com.priverex.reelsvideodownloader.ui.theme.ReelsVideoStorySaverForInstagramTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Gets DownloadManager completion broadcasts only while registered, which is from onCreate to
     * onDestroy, so a download that finishes outside that window is never counted against the view
     * model's lists.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // -1 is the fallback when the extra is missing, and it matches a list only if that
            // list happens to hold -1.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // Finished thumbnail ids are removed, so the list holds only the ones still
            // outstanding. This branch can complete the status but never shows the interstitial
            // ad.
            if (homeViewModel.thumbDownloadsId.isNotEmpty()) {
                if (homeViewModel.thumbDownloadsId.indexOf(id) != -1) {
                    homeViewModel.thumbDownloadsId.remove(id)
                    // Example: pendingDownloads is 0 and the thumbnail ids are [5, 6]. Id 5 leaves
                    // [6] and nothing happens. Id 6 empties the list and fires the toast and the
                    // completed status.
                    if (homeViewModel.pendingDownloads == 0 && homeViewModel.thumbDownloadsId.isEmpty()) {
                        Toast.makeText(this@MainActivity, "Downloaded & Saved in Gallery", Toast.LENGTH_SHORT).show()
                        homeViewModel.setStatusToCompleted()
                    }
                }
            }
            // Main downloads are counted down through pendingDownloads rather than removed from
            // downloadsId, so an id broadcast twice would decrement the counter twice; the count
            // can go below zero and then never equal zero again.
            if (homeViewModel.downloadsId.indexOf(id) != -1) {
                //if the id index is matched then this download is completed
                homeViewModel.pendingDownloads--
                if (homeViewModel.pendingDownloads == 0 && homeViewModel.thumbDownloadsId.isEmpty()) {
                    Toast.makeText(this@MainActivity, "Downloaded & Saved in Gallery", Toast.LENGTH_SHORT).show()
                    // mInterstitialAd is null until a load succeeds and is cleared as soon as an
                    // ad is shown, so the safe call skips the ad when none is ready.
                    mInterstitialAd?.show(this@MainActivity)
                    homeViewModel.setStatusToCompleted()
                }
            }
        }
    }

    /**
     * Holds a loaded ad until it is shown. It is null while a load is in flight, after a failed
     * load, and after a show.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Requests a new interstitial. On success the ad is stored and given callbacks that request
     * the next ad after it is dismissed or fails to show, so one ad stays ready after each
     * display. A failed load is only logged and no retry is scheduled here.
     */
    fun loadAds() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.interestital_ad_id_test),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            loadAds()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            loadAds()
                        }

                        // Clearing the reference when the ad appears means the receiver cannot
                        // show the same ad object twice before dismissal starts the next load.
                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            mInterstitialAd = null
                        }
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.i("add error", loadAdError.toString())
                    mInterstitialAd = null
                }
            })
    }

    /**
     * The setup order matters. The ad load and shared-link handling start first, then the
     * datastore, the download receiver, the update check and the review collector, and finally the
     * Compose content. The receiver is therefore registered before the UI can start any download.
     */
    @ExperimentalFoundationApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadAds()
        // Only the launching intent is checked here. Shares that reach an instance that is already
        // running come through onNewIntent.
        if (intent.action == Intent.ACTION_SEND) {
            intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
                homeViewModel.link.value = it
                lifecycleScope.launch {
                    // The shared link is validated after a delay, so that Home has been composed and
                    // has assigned validator; on a slower start it waits on until Home has.
                    delay(1000)
                    while (!::validator.isInitialized) delay(100)
                    validator()
                    // lifecycleScope runs on the main dispatcher, so validator and this reset to
                    // UnInitialized run on the main thread, one after the other.
                    homeViewModel.statusFlow.emit(Status.UnInitialized)
                }
            }
        }
        // datastore is a plain field, not Compose state. If it is assigned after Home has first
        // read it, Home does not recompose with the new value.
        lifecycleScope.launch {
            datastore = MyApp.getDataStore(context = this@MainActivity)
        }
        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // Asks Play whether an update is available. Only an update that allows the IMMEDIATE type
        // starts the full-screen update flow, and its result comes back under request code 999.
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()
        // Only success is handled. If the info query fails, no update is offered.
        appUpdateInfoTask.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                // Request the update.
                appUpdateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.IMMEDIATE,
                    // The current activity making the update request.
                    this,
                    // Include a request code to later monitor this update request.
                    999
                )
            }
        }
        lifecycleScope.launch {
            // collectLatest cancels handling of an older status when a new one arrives; the review
            // prompt is requested on every emission seen while pendingDownloads is zero,
            // including the reset to UnInitialized.
            homeViewModel.statusFlow.collectLatest {
                if (homeViewModel.pendingDownloads == 0) {
                    // A new ReviewManager and request are created for each status emission. Play
                    // decides whether a dialog actually appears and may show nothing.
                    val manager = ReviewManagerFactory.create(this@MainActivity)
                    val request = manager.requestReviewFlow()
                    request.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // We got the ReviewInfo object
                            val reviewInfo = task.result
                            // Launching the flow needs the ReviewInfo from the successful request,
                            // so it only runs inside the success branch.
                            val flow = manager.launchReviewFlow(this@MainActivity, reviewInfo)
                            flow.addOnCompleteListener { _ ->
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                            }
                        }
                    }
                }
            }

        }
        setContent {
            ReelsVideoStorySaverForInstagramTheme {
                // A surface container using the 'background' color from the theme
                Surface(color = MaterialTheme.colors.background) {
                    // The callback walks every entry of the result map. Each denied permission
                    // opens the app's settings page and shows its own toast, so two denials open
                    // settings twice and show two toasts.
                    val permissionsLauncher = rememberLauncherForActivityResult(
                        contract = ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
                        permissions.forEach {
                            //If the permission is checked and if value is false
                            // means permission is denied
                            if (it.value == false) {
                                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", this@MainActivity.packageName, null)))
                                Toast.makeText(this@MainActivity,
                                    "Storage Permission is Required",
                                    Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    // The key is a constant, so the request runs once each time this composition
                    // starts. Recreating the activity, for example on rotation, starts a new
                    // composition and asks again.
                    LaunchedEffect(key1 = true) {
                        permissionsLauncher.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    }
                    NavigationRoute()
                }
            }
        }
    }


    /**
     * Assigned by the coroutine in onCreate and passed to Home when Home composes. It stays null
     * until that assignment happens.
     */
    var datastore: DataStore<Preferences>? = null


    /**
     * Home is the start destination. Each route slides horizontally only when paired with one
     * specific route and returns null for any other pair, which falls back to the host's default
     * transition. Moving forward, the new screen enters from +1000 px and the old one leaves to
     * -1000 px; popping reverses the signs. Example: going from Home to Medias uses Medias' slide
     * in from 1000, but Home's exit is null because Home only pairs with Login.
     */
    @ExperimentalFoundationApi
    @Composable
    fun NavigationRoute() {
        val navController = rememberAnimatedNavController()
        AnimatedNavHost(
            navController = navController,
            startDestination = Page.Home.route,
        ) {
            composable(
                route = Page.Home.route,
                enterTransition = {
                    if (initialState.destination.route == Page.Login.route) {
                        slideInHorizontally(
                            initialOffsetX = {
                                1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                exitTransition = {
                    if (targetState.destination.route == Page.Login.route) {
                        slideOutHorizontally(
                            targetOffsetX = {
                                -1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                popEnterTransition = {
                    if (initialState.destination.route == Page.Login.route) {
                        slideInHorizontally(
                            initialOffsetX = {
                                -1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                popExitTransition = {
                    if (targetState.destination.route == Page.Login.route) {
                        slideOutHorizontally(
                            targetOffsetX = {
                                1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                }
            ) {
                // The lambda stores Home's validator in the activity field, which the shared-link
                // coroutines poll for. datastore is read at composition time and may still be
                // null.
                Home(homeViewModel, navController, { validator = it }, datastore = datastore)
            }
            composable(
                route = Page.Login.route,
                enterTransition = {
                    if (initialState.destination.route == Page.Home.route) {
                        slideInHorizontally(
                            initialOffsetX = {
                                1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                exitTransition = {
                    if (targetState.destination.route == Page.Home.route) {
                        slideOutHorizontally(
                            targetOffsetX = {
                                -1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                popEnterTransition = {
                    if (initialState.destination.route == Page.Home.route) {
                        slideInHorizontally(
                            initialOffsetX = {
                                -1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                popExitTransition = {
                    if (targetState.destination.route == Page.Home.route) {
                        slideOutHorizontally(
                            targetOffsetX = {
                                1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                }
            ) {
                // Login gets the same homeViewModel instance as Home, so state written on one page
                // is visible on the other.
                Login(navController, homeViewModel)
            }
            composable(
                route = Page.Medias.route,
                enterTransition = {
                    if (initialState.destination.route == Page.Home.route) {
                        slideInHorizontally(
                            initialOffsetX = {
                                1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                exitTransition = {
                    if (targetState.destination.route == Page.Home.route) {
                        slideOutHorizontally(
                            targetOffsetX = {
                                -1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                popEnterTransition = {
                    if (initialState.destination.route == Page.Home.route) {
                        slideInHorizontally(
                            initialOffsetX = {
                                -1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                },
                popExitTransition = {
                    if (targetState.destination.route == Page.Home.route) {
                        slideOutHorizontally(
                            targetOffsetX = {
                                1000
                            },
                            animationSpec = tween(
                                durationMillis = 200,
                                easing = FastOutSlowInEasing,
                            )
                        )
                    } else {
                        null
                    }
                }
            ) {
                // Medias also shares the activity's homeViewModel, so the download lists and
                // status it reads are the ones the receiver updates.
                MediasPage(navController, homeViewModel = homeViewModel)
            }
        }
    }

    /**
     * Reading this field before Home assigns it throws, which is why both share handlers poll
     * isInitialized before calling it.
     */
    lateinit var validator: () -> Unit
    /**
     * Unregisters the receiver from onCreate. After this point no completion reaches the view
     * model's lists or counter through this activity.
     */
    override fun onDestroy() {
        unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    /**
     * Handles shares sent to an instance that is already running, using a shorter 500 ms wait
     * because Home is normally composed already. The intent is read from the parameter. getIntent
     * still returns the original launch intent because setIntent is not called.
     */
    override fun onNewIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_SEND) {
            intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
                homeViewModel.link.value = it
                lifecycleScope.launch {
                    // If Home has not assigned validator yet, the loop below keeps waiting in 100
                    // ms steps, just as it does in onCreate.
                    delay(500)
                    while (!::validator.isInitialized) delay(100)
                    validator()
                    homeViewModel.statusFlow.emit(Status.UnInitialized)
                }
            }
        }
        super.onNewIntent(intent)
    }

    /**
     * The service is looked up on first use, which happens when the view model factory below runs.
     */
    val downloadManager by lazy {
        getSystemService(DOWNLOAD_SERVICE) as DownloadManager
    }
    /**
     * The factory runs only when no HomeViewModel exists yet for this activity. On recreation the
     * existing instance is reused, so the download ids, pending count and link survive rotation.
     */
    val homeViewModel by viewModels<HomeViewModel> {
        val dataStore = MyApp.getDataStore(context = this)
        HomeViewModelFactory(dataStore, downloadManager)
    }
}
