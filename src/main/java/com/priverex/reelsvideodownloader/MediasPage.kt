/*
 * Shows the media saved under the "IG Saver" download folder in a two-column grid where items can
 * be selected and shared. A LaunchedEffect fills homeViewModel.downloadedMedias on the IO
 * dispatcher and then clears isLoading, which switches the body from a spinner to an "Empty" label
 * or the RecyclerView grid. The grid's adapter gets that same list, the inSelectionMode state and
 * two lambdas that set it true or false. The back button clears any selection before it navigates,
 * and the share button, shown only in selection mode, sends the selected files through a chooser.
 */
package com.priverex.reelsvideodownloader

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.priverex.reelsvideodownloader.composables.Media
import com.priverex.reelsvideodownloader.composables.MyComposeAdapter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

@ExperimentalFoundationApi
@ExperimentalAnimationApi
@Composable
fun MediasPage(
    navController: NavHostController,
    homeViewModel: HomeViewModel
) {

    // Starts true so the spinner shows until the load finishes; nothing here sets it back to true.
    val isLoading = remember { mutableStateOf(true) }
    // Read by the adapter and by the AnimatedVisibility that shows the share button, so both stay
    // in step.
    val inSelectionMode = remember { mutableStateOf(false) }
    // This is assigned only in the AndroidView factory, which runs after loading, and is remembered
    // because the factory does not run again on recomposition. The back-button reset relies on
    // selections existing only once the grid, and so the adapter, has been created.
    val adapter = remember { Ref.ObjectRef<MyComposeAdapter>() }

    // Load the saved media off the main thread; videos are only listed when their thumbnail exists.
    LaunchedEffect(true) {
        // Listing the folder and decoding every bitmap are slow, so they run here instead of on
        // the main thread.
        withContext(Dispatchers.IO) {
            // Emptied first so a second run of this effect does not add the same files again.
            homeViewModel.downloadedMedias.clear()
            // listFiles returns null if the folder is missing or unreadable; medias is then null,
            // nothing is added, and the page shows "Empty".
            val medias = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).path,
                "IG Saver"
            )
                .listFiles { _, name ->
                    if (name.endsWith("jpg")) {
                        true

                    } else if (name.endsWith("mp4")) {
                        // A name has no slash here, so lastIndexOf gives -1 and the substring is
                        // the whole name; dropLast(3) keeps the dot, so "clip.mp4" checks for
                        // Documents/IG Saver/clip.jpg.
                        File(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS
                            ).path + "/IG Saver/" + name.substring(name.lastIndexOf("/") + 1)
                                .dropLast(3) + "jpg"
                        )
                            .exists()

                    } else {
                        // Files that are neither jpg nor mp4 are never listed.
                        false
                    }
                }?.reversed()?.mapNotNull {
                    // The bitmap path is the image itself for a jpg, or the video's thumbnail
                    // path, built as in the filter above.
                    val img =
                        if (it.path.endsWith("jpg")) {
                            it.path

                        } else {
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS
                            ).path + "/IG Saver/" + it.path.substring(it.path.lastIndexOf("/") + 1)
                                .dropLast(3) + "jpg"
                        }
                    // A file that does not decode, such as one still being written, is left out.
                    Media(
                        image = (BitmapFactory.decodeFile(
                            img
                        ) ?: return@mapNotNull null).asImageBitmap(),
                        isSelected = false,
                        mainFile = it
                    )
                }
            // Skipped if the effect was cancelled, for example when the page is left, so a stale
            // load does not fill the list.
            if (isActive) {
                medias?.let {
                    homeViewModel.downloadedMedias.addAll(it)
                }
            }
            // Cleared even when medias is null, so an empty or missing folder shows "Empty"
            // instead of an endless spinner.
            if (isActive) {
                isLoading.value = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsMediasPage.title,
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (homeViewModel.downloadedMedias.any { it.isSelected }) {
                                // Each entry is replaced with a new Media whose isSelected is
                                // false, keeping its image and file.
                                for (x in 0 until homeViewModel.downloadedMedias.size) {
                                    val media = homeViewModel.downloadedMedias[x]
                                    homeViewModel.downloadedMedias[x] = Media(
                                        image = media.image,
                                        isSelected = false,
                                        mainFile = media.mainFile
                                    )
                                }
                                // Redraws every row so the grid drops its selection marks.
                                adapter.element.notifyItemRangeChanged(0, homeViewModel.downloadedMedias.size)
                                inSelectionMode.value = false
                                // The first press only leaves selection mode; a press with nothing
                                // selected pops back to the Home route.
                                return@IconButton
                            }
                            navController.popBackStack(
                                route = Page.Home.route,
                                inclusive = false
                            )
                        }
                    ) { ComposableSingletonsMediasPage.backIcon() }
                },
                actions = {
                    val context = LocalContext.current
                    AnimatedVisibility(
                        visible = inSelectionMode.value
                    ) {
                        // Collects the files of all selected items into one share intent.
                        IconButton(
                            onClick = {
                                val uris = ArrayList<Uri?>()
                                uris.addAll(homeViewModel.downloadedMedias.filter {
                                    it.isSelected
                                }.map {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                        context,
                                        "com.priverex.reelsvideodownloader.provider",
                                        it.mainFile
                                    ) else Uri.fromFile(it.mainFile)
                                })
                                context.startActivity(Intent().apply {
                                    // A wildcard type is used because one share can mix jpg images
                                    // and mp4 videos.
                                    action = Intent.ACTION_SEND_MULTIPLE
                                    type = "*/*"
                                    // The URI list goes in EXTRA_STREAM, where
                                    // ACTION_SEND_MULTIPLE receivers read it.
                                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                                }.let { intent ->
                                    Intent.createChooser(intent, "Share with")
                                })
                            }
                        ) { ComposableSingletonsMediasPage.shareIcon() }
                    }
                }
            )
        }
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Only the spinner shows while loading, so the grid and its adapter do not exist yet.
            if (isLoading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            } else {
                // Checked once loading ends, so "Empty" means no file passed the filter and
                // decoded.
                if (homeViewModel.downloadedMedias.isEmpty()) {
                    Text(
                        text = "Empty",
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else {
                    // The factory runs once, and the adapter holds downloadedMedias itself, so
                    // later edits show only when the adapter is notified.
                    AndroidView(
                        factory = { context ->
                            adapter.element = MyComposeAdapter(
                                medias = homeViewModel.downloadedMedias,
                                onSelectedFirst = { inSelectionMode.value = true },
                                onRemoveLast = { inSelectionMode.value = false },
                                inSelectionMode = inSelectionMode
                            )
                            RecyclerView(context).apply {
                                this.adapter = adapter.element
                                // Two vertical columns; the staggered layout lets images of
                                // different heights sit together.
                                layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                            }
                        },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp)
                    )
                }
            }
        }
    }
}
