/*
 * Builds the home screen of the downloader: a scaffold whose content comes from HomeBoxContent, a
 * logout confirmation dialog, an app bar with login and link buttons, and pagers that preview
 * loaded media and downloaded files and share them. Home creates the screen's state holders and
 * passes them down. It also re-runs link validation through a lifecycle observer whenever its
 * lifecycle owner starts or resumes. DownloadContent picks what to show from the view model's
 * status flow. validate checks typed or pasted text against two base links, writes an error
 * message into the given state, and sometimes trims the view model's link.
 */
package com.priverex.reelsvideodownloader

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.core.content.FileProvider
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.priverex.reelsvideodownloader.ui.theme.purple200
import kotlinx.coroutines.launch
import java.net.URI
import java.net.URISyntaxException
import kotlin.jvm.internal.Ref

/**
 * Every holder here is remembered, so it survives recomposition. The two Ref holders can change
 * without causing recomposition, unlike the MutableState values, which recompose their readers
 * when set.
 */
@ExperimentalAnimationApi
@Composable
fun Home(
    homeViewModel: HomeViewModel,
    navController: NavHostController,
    validator: (() -> Unit) -> Unit,
    datastore: DataStore<Preferences>?
) {
    // The field hands its validation back into this holder, so the observer always calls the
    // current one.
    val validate = remember { Ref.ObjectRef<() -> Unit>().apply { element = HomeValidate } }
    val lifecycle: Lifecycle = LocalLifecycleOwner.current.lifecycle
    lifecycle.observe { validate.element() }

    val showProfilePictureAndDownloadOption = remember {
        mutableStateOf(false)
    }
    val selectedOption = remember {
        mutableStateOf("Profile Picture")
    }
    val coroutineScope = rememberCoroutineScope()
    // Starts with a null element, which stays null until something stores a FocusManager in it, so
    // any reader has to allow for null.
    val fieldFocus = remember { Ref.ObjectRef<FocusManager>() }
    val scaffoldState: ScaffoldState = rememberScaffoldState()
    val showLogoutAlert = remember {
        mutableStateOf(false)
    }
    // The dialog is only composed while showLogoutAlert is true. The dismiss action and both
    // buttons receive that same state object.
    AnimatedVisibility(visible = showLogoutAlert.value) {
        AlertDialog(
            onDismissRequest = HideLogoutAlertAction(showLogoutAlert),
            confirmButton = { LogoutConfirmButton(homeViewModel, showLogoutAlert)() },
            dismissButton = { LogoutCancelButton(showLogoutAlert)() },
            title = ComposableSingletonsHome.logoutQuestion
        )
    }
    Scaffold(scaffoldState = scaffoldState) {
        BoxWithConstraints {
            // The states and refs are passed themselves, so what HomeBoxContent sets is held here.
            HomeBoxContent(homeViewModel, navController, showLogoutAlert, coroutineScope, showProfilePictureAndDownloadOption, scaffoldState, fieldFocus, validate, validator, selectedOption)(this)
        }
    }
}

/**
 * The status is read on each recomposition, and every change re-decides the sections below. For
 * example, Loading shows only the spinner. UrlLoaded and Downloaded show the pagers and share
 * button without it. Downloading shows both.
 */
@Composable
fun ColumnScope.DownloadContent(homeViewModel: HomeViewModel, modifier: Modifier) {
        val context = LocalContext.current
        val status = homeViewModel.statusFlow.collectAsState().value
        if (status == Status.Downloading || status == Status.UrlLoaded || status == Status.Downloaded) {
            // Media loaded from the link get their own pager only when showsFromUrlToo is set. It
            // sits above the spinner and the downloaded files.
            if(homeViewModel.showsFromUrlToo) {
                HorizontalViewPager(homeViewModel.medias.size) {
                        val media = homeViewModel.medias[it]
                        BoxWithConstraints {
                            DownloadMediaContent(media, homeViewModel)(this)
                        }
                }
            }
        }
        if (status == Status.Loading || status == Status.Downloading) {
            CircularProgressIndicator(modifier = modifier)
        }
        if (status == Status.Downloading || status == Status.UrlLoaded || status == Status.Downloaded) {
            // The page count is files.size, so a file that no longer exists on disk keeps its
            // page, which just renders empty.
            HorizontalViewPager(homeViewModel.files.size) { index ->
                val file = homeViewModel.files[index]
                if (file.exists()) {
                    val uri =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(
                                        context,
                                        "com.priverex.reelsvideodownloader.provider",
                                        file
                                )
                            } else
                                    Uri.fromFile(file)
                    BoxWithConstraints{
                        DownloadedFileContent(file, uri, context)(this)
                    }
                }
            }
            Spacer(Modifier.height(22.dp))
            // The button is only shown when the list has files, so the chooser never opens with an
            // empty stream list.
            if (homeViewModel.files.isNotEmpty()) {
                IconButton(
                        onClick = {
                            val uris = ArrayList<Uri>()
                            uris.addAll(homeViewModel.files.map { file ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    FileProvider.getUriForFile(
                                            context,
                                            "com.priverex.reelsvideodownloader.provider",
                                            file
                                    )
                                } else
                                        Uri.fromFile(
                                    file
                            )
                            })
                            val intent = Intent().apply {
                                action = Intent.ACTION_SEND_MULTIPLE
                                type = "*/*"
                                // Assigning flags replaces any flags set before. The read grant
                                // lets the chosen app open the content URIs in EXTRA_STREAM.
                                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                            }
                            context.startActivity(Intent.createChooser(intent, "Share with"))
                        },
                        modifier = Modifier
                                .background(purple200, RoundedCornerShape(50))
                                .align(Alignment.CenterHorizontally)
                ) { ComposableSingletonsHome.shareIcon() }
                Spacer(Modifier.height(26.dp))
            }
        }
}

/**
 * Draws a 22 dp gap, then a pager with size pages, calling item with each page index. The pager
 * state is remembered at this call site, so the current page survives recomposition. A size of
 * zero shows no pages.
 */
@Composable
fun HorizontalViewPager(size: Int, item: @Composable (Int) -> Unit){
    Spacer(Modifier.height(22.dp))
    val pagerState = rememberPagerState()
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // maxWidth is read outside the pager, so each page box gets the full width of the outer
        // box rather than the pager's own constraints.
        val maxWidth = maxWidth
        HorizontalPager(count = size, state = pagerState, modifier = Modifier.align(Alignment.Center).fillMaxSize()) {
            page-> Box(Modifier.width(maxWidth).graphicsLayer(HorizontalPagerGraphicsLayer(page))) { HorizontalPagerItem(item, page)() }
        }
    }
}

@Composable
fun BoxScope.Image(
    painter: Painter? = null,
    bitmap: Bitmap? = null,
    maxWidth: Dp,
    onClick : () -> Unit = {}
) {
    // The painter takes priority. A null bitmap, from a file that does not decode, draws nothing.
    painter?.let {
        // Both branches center the image and make it clickable with onClick. ContentScale.Inside
        // only scales an image down to fit and never enlarges it.
        Image(painter,null,Modifier.align(Alignment.Center).clickable { onClick() },contentScale = ContentScale.Inside)
    } ?: bitmap?.let { Image(it.asImageBitmap(),null,Modifier.align(Alignment.Center).clickable { onClick() },contentScale = ContentScale.Inside) }
}

@Composable
fun AppBar(
    homeViewModel: HomeViewModel,
    navController: NavHostController,
    onLogoutButtonClicked: () -> Unit
) {
    Box(Modifier.fillMaxWidth()) {
                Box(Modifier.fillMaxWidth().background(Color(0xE5F14C78),RoundedCornerShape(bottomEnd = 38.dp,bottomStart = 38.dp)).height(95.dp)) {
                    Text("Instagram Saver",Modifier.align(Alignment.TopStart).padding(start=28.dp,top=12.dp),color= Color.White,fontSize = 26.sp,fontWeight=FontWeight.SemiBold,fontFamily= FontFamily.Cursive, textAlign = TextAlign.Center)
                    // The value starts as false until the flow emits. Until then the login icon
                    // shows and a tap navigates to the login page.
                    val isLogin = homeViewModel.isLogin.collectAsState(false).value
                    val coroutineScope = rememberCoroutineScope()
                    Row(modifier = Modifier.align(Alignment.TopEnd), verticalAlignment = Alignment.Top) {
                        IconButton(
                                onClick = {
                                    if(!isLogin){
                                        navController.navigate(Page.Login.route)
                                    } else {
                                        // The coroutine belongs to this composable's scope, so it
                                        // is cancelled if AppBar leaves the composition.
                                        coroutineScope.launch {
                                            LogoutClickEffect(onLogoutButtonClicked)(this)
                                        }
                                    }
                                },
                                modifier = Modifier.padding(end = 8.dp)) {
                            Icon(
                                    painterResource(
                                            if(isLogin) R.drawable.ic_power_settings_new_white_24dp else R.drawable.ic_login_white_24dp
                                    ),
                                    "Login & Logout",
                                    tint = Color.White
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                    }
                }
        // The header is 95 dp tall and this row starts 65 dp from the top, so the icon row
        // overlaps the header's bottom 30 dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start=38.dp,top=65.dp,end=38.dp)
                .background(MaterialTheme.colors.background,RoundedCornerShape(22.dp))
                .padding(1.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            val handler = LocalUriHandler.current
            val context = LocalContext.current
            IconButton(onClick={navController.navigate(Page.Medias.route)}) { ComposableSingletonsHome.savedIcon() }
            IconButton(onClick = { handler.openUri("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID") }) { ComposableSingletonsHome.moreAppsIcon() }
            // The rating link is built from the running package name, so it follows whatever
            // application id is installed.
            IconButton(onClick = { handler.openUri("https://play.google.com/store/apps/details?id=${context.packageName}") }) { ComposableSingletonsHome.rateReviewIcon() }
            IconButton(onClick = {
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // The share text carries the same store link as the rating button.
                    putExtra(Intent.EXTRA_TEXT, "Download Insta Stories, Reels, Videos, Photos with this App. \nhttps://play.google.com/store/apps/details?id=${context.packageName}")
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(intent, "Share With")
                context.startActivity(shareIntent)
            }) { ComposableSingletonsHome.shareAppIcon() }
        }
    }
}

/**
 * Returns true for three shapes only: a link whose path splits into two parts, a link whose path
 * splits into three parts and ends in a slash, or text that starts with "@". error is only ever
 * written here and never cleared, so callers have to reset it themselves.
 */
fun validate(text: String, error: MutableState<String>,homeViewModel: HomeViewModel) : Boolean {
    // The first branch takes text that is a prefix of either base, as while typing, or text that
    // extends one of them. Text exactly equal to a base passes both tests and goes on to be
    // parsed.
    if (baseURL.startsWith(text)|| baseURL2.startsWith(text) || (text.length > baseURL.length && text.startsWith(baseURL)) || (text.length > baseURL2.length && text.startsWith(baseURL2))) {
        // Text that is only a partial prefix returns false without an error, so no message appears
        // while the base link is still being typed.
        if (!text.startsWith(baseURL) && !text.startsWith(baseURL2)) {
            return false
        }
        // A character that no URI takes, such as a space in a pasted link, makes it invalid.
        val uri = try { URI(text) } catch (e: URISyntaxException) { error.value = "Invalid Link"; return false }
        // For example, the path "/name" splits into ["", "name"], which has size 2 and reaches the
        // final return true. "/name/" gives ["", "name", ""], which has size 3 and a trailing
        // slash.
        val path = uri.path.split("/")
        if (path.size != 2) {
            // a bare profile path with a trailing slash is accepted
            if (path.size == 3 && uri.path.endsWith("/")) {
                return true
            }
            // Returns false with no error when the first or second segment is p, tv, reel, s or
            // stories, or when the path has five parts. For example, "/p/abc" gives ["", "p",
            // "abc"] and returns false silently, while "/x/y/z" sets "Invalid Link".
            if (path[1] != "p" && path[1] != "tv" && path[1] != "reel" && path[1] != "s" && path[1] != "stories" && path.size != 5 && path[2] != "p" && path[2] != "tv" && path[2] != "reel" && path[2]!="s" && path[2] != "stories") {
                error.value = "Invalid Link"
            }
            return false
        }
    } else {
        // Text starting with "@" skips every check and falls through to return true.
        if (!text.startsWith("@")) {
            if (!text.contains(baseURL) && !text.contains(baseURL2)) {
                error.value = "Invalid Link"
                return false
            }
            // A link embedded in shared text is cut down to start at its first "https". It still
            // returns false; the updated link value re-runs validation later. The field keeps the
            // case as typed, so "HTTPS" is found too.
            homeViewModel.link.value = homeViewModel.link.value.substring(homeViewModel.link.value.indexOf("https", ignoreCase = true))
            return false
        }
    }
    return true
}

/**
 * The effect is keyed on the lifecycle, so the observer is only re-added when the lifecycle object
 * changes. The validate lambda is captured once, which is why Home passes a lambda that reads its
 * holder. An observer added to a lifecycle is brought up to the current state. Adding it while
 * resumed therefore delivers ON_START and ON_RESUME, and validate runs twice. Returning from the
 * background delivers both events again.
 */
@Composable
fun Lifecycle.observe(validate: () -> Unit){
    DisposableEffect(this) {
        val observer = LifecycleEventObserver { _, event ->
            if(event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_START)
                validate()
        }
        addObserver(observer)
        // Removing the observer when the effect leaves composition stops validation from running
        // for a screen that is no longer shown.
        onDispose {
            removeObserver(observer)
        }
    }
}
