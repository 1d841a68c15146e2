/*
 * Turns a user name, profile link or post link into media URLs through ApiClient, using the
 * WebView's cookies, and queues each file with the system DownloadManager. It also keeps a login
 * flag in DataStore. Each fetch first clears the shared lists with reset and sets statusFlow to
 * Loading, then fills medias. It then either downloads straight away or emits UrlLoaded so a
 * caller can choose items and pass them to downloadMedias. downloadMedias records an output File,
 * a DownloadManager id and a pending count per media, and callers can use these to follow the
 * downloads until they call setStatusToCompleted.
 */
package com.priverex.reelsvideodownloader

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import androidx.compose.runtime.mutableStateOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priverex.reelsvideodownloader.api.ApiClient
import com.priverex.reelsvideodownloader.data.Media
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import retrofit2.HttpException
import retrofit2.await

/**
 * Only statusFlow, isLogin, link and error can be observed; the lists and counters are plain
 * mutable fields that callers read directly.
 */
class HomeViewModel(
    val dataStore: DataStore<Preferences>,
    val downloadManager: DownloadManager
) : ViewModel() {

    val isLoginKey = booleanPreferencesKey("isLogin")


    /**
     * login writes this key, but both fetch methods read cookies from CookieManager rather than
     * from here.
     */
    val cookiesKey = stringPreferencesKey("cookies")


    val client = ApiClient(baseURL)

    /**
     * Filled by the fetch methods and cleared by reset; downloadMedias falls back to it when no
     * list is passed.
     */
    val medias = mutableListOf<Media>()
    /**
     * One entry per queued media, in queue order: the .mp4 path for a video, the .jpg path for a
     * photo.
     */
    val files = mutableListOf<File>()
    val downloadedMedias = mutableListOf<com.priverex.reelsvideodownloader.composables.Media>()

    /**
     * Counts media, not requests: a video queues two requests but adds one.
     */
    var pendingDownloads = 0

    /**
     * Id of each media's main file: the video for a video, the image for a photo.
     */
    var downloadsId = mutableListOf<Long>()
    /**
     * Only videos add here, holding the id of their thumbnail image.
     */
    var thumbDownloadsId = mutableListOf<Long>()

    val statusFlow = MutableStateFlow(Status.UnInitialized)


    /**
     * Emission runs in a launched coroutine, so it happens after this call returns.
     */
    fun setStatusToCompleted(){
        viewModelScope.launch {
            statusFlow.emit(Status.Downloaded)
        }
    }

    /**
     * A missing key reads as logged out.
     */
    val isLogin = dataStore.data.map { preferences ->
        preferences[isLoginKey] ?: false
    }

    /**
     * Both keys are written in one edit, so a reader never sees the flag set without the cookies.
     */
    fun login(cookies: String) {
        viewModelScope.launch {
            dataStore.edit { preferences ->
                preferences[cookiesKey] = cookies
                preferences[isLoginKey] = true
            }
        }
    }

    /**
     * edit suspends until it is written, so the WebView cookies are removed only after the flag is
     * false. The stored cookies key is left as it is, and flush persists the removal.
     */
    fun logout() {
        viewModelScope.launch {
            dataStore.edit { preferences ->
                preferences[isLoginKey] = false
            }
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
    }

    /**
     * Leaves statusFlow untouched, so callers set their own status after calling it.
     */
    fun reset() {
        medias.clear()
        files.clear()
        downloadsId.clear()
        thumbDownloadsId.clear()
        showsFromUrlToo = false
        pendingDownloads = 0
    }

    /**
     * True only when a story fetch found more than one item and no mediaId was given.
     */
    var showsFromUrlToo = false

    /**
     * With fetchProfilePicture false or a mediaId given, stories are fetched; otherwise only the
     * profile picture. mediaId matches story ids by prefix, so with the default every story is
     * kept.
     */
    fun fetchStoriesOrProfilePicture(
        linkOrUserName: String,
        mediaId: String = "",
        onFailed: (String) -> Unit = {},
        fetchProfilePicture: Boolean = true
    ) {
        // Runs on the main thread like the screens that read the lists: the requests suspend in
        // await, and the status is Loading before the caller returns, so a second submit is refused.
        viewModelScope.launch {
            reset()
            statusFlow.emit(Status.Loading)
            try {
                val cookies = CookieManager.getInstance().getCookie(baseURL)
                // Without the ds_user_id cookie the session is not logged in, so the fetch stops
                // before any request, and is reported on the main thread like the other failures.
                if (cookies == null || !cookies.contains("ds_user_id")) {
                    withContext(Dispatchers.Main) {
                        statusFlow.emit(Status.UnInitialized)
                        onFailed("Login Required")
                    }
                    return@launch
                }
                // A full link is used as given; a bare user name is turned into a link by
                // userLink.
                val userLink = if (linkOrUserName.startsWith(baseURL) || linkOrUserName.startsWith(baseURL2)) linkOrUserName else userLink(linkOrUserName)
                val metadata = client.getUserDetails(userLink,cookies).await()
                // The graphql form of the response is preferred, with the top-level user as a
                // fallback.
                val user = metadata.graphql?.user ?: metadata.user

                if (user == null) {
                    // Neither graphql.user nor user: nothing is added, so it is reported below
                    // like a user with no media.
                } else if (!fetchProfilePicture || mediaId != "") {
                    val stories = client.getStoryDownloadLinks(storyLink(user.id),cookies).await()
                    stories.items?.forEach {
                        if (it.id.startsWith(mediaId)) {
                            // media_type "2" marks a video. Only the first candidate and the first
                            // video version are read, and an empty list throws into the generic
                            // catch below.
                            val isMP4 = it.media_type == "2"
                            val imgUrl = it.image_versions2.candidates[0].url
                            val videoUrl = if (isMP4) it.video_versions[0].url else ""
                            medias.add(Media(imgUrl, isMP4, videoUrl))
                        }
                    }
                } else {
                    // Falls back to the standard-size picture when the HD URL is null.
                    medias.add(Media(user.profile_pic_url_hd ?: user.profile_pic_url, false))
                }
                withContext(Dispatchers.Main) {
                    if (medias.isNotEmpty()) {
                        // Example: one story, or any match for a given mediaId, downloads at once;
                        // three stories with no mediaId emit UrlLoaded and set showsFromUrlToo so
                        // the caller picks which ones to download.
                        if (medias.size == 1 || mediaId != "") {
                            showsFromUrlToo = false
                            downloadMedias()
                        } else {
                            showsFromUrlToo = true
                            statusFlow.emit(Status.UrlLoaded)
                        }
                    } else {
                        statusFlow.emit(Status.UnInitialized)
                        onFailed("HTTP 404 Error")
                    }
                }
            }catch (e: HttpException){
                withContext(Dispatchers.Main) {
                    statusFlow.emit(Status.UnInitialized)
                    onFailed(e.message.toString())
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    statusFlow.emit(Status.UnInitialized)
                    onFailed(e::class.simpleName.toString())
                }
            }
        }
    }


    /**
     * Unlike the story fetch, no login is required: without ds_user_id an empty cookie string is
     * sent, which can still succeed.
     */
    fun getPostDownloadLink(
        url: String,
        onFailed: (String) -> Unit,
    ) {
        // On the main thread, as in fetchStoriesOrProfilePicture.
        viewModelScope.launch {
            try {
                reset()
                statusFlow.emit(Status.Loading)
                val cookies = CookieManager.getInstance().getCookie(baseURL)
                val cookie = if(cookies!=null && cookies.contains("ds_user_id")) cookies else ""
                val metadata = client.getPostDownloadLinksFromPrivateAccount(url, cookie).await()

                // The items format is tried first. The graphql shortcode_media format is used only
                // when items is null or empty.
                if (metadata.items!=null && metadata.items.isNotEmpty()){
                    metadata.items.forEach {
                        // A carousel post is flattened, so each of its children becomes its own
                        // Media.
                        if (it.carousel_media == null) {
                            val isMP4 = it.media_type == "2"
                            val imgUrl = it.image_versions2.candidates[0].url
                            val videoUrl = if (isMP4) it.video_versions[0].url else ""
                            medias.add(Media(imgUrl,isMP4,videoUrl))
                        } else {
                            it.carousel_media.forEach { carousel->
                                val isMP4 = carousel.media_type == "2"
                                val imgUrl = carousel.image_versions2.candidates[0].url
                                val videoUrl = if (isMP4) carousel.video_versions[0].url else ""
                                medias.add(Media(imgUrl,isMP4,videoUrl))
                            }
                        }
                    }
                }else {
                    val post = metadata.graphql.shortcode_media
                    if (post.__typename == "GraphImage") {
                        medias.add(Media(post.display_url, false))
                    } else if (post.__typename == "GraphVideo") {
                        // Prefer the largest thumbnail, falling back to smaller ones
                        val imgUrl = try {
                                // A list with one entry ends at index 0; an empty list throws into
                                // the outer catch.
                                post.display_resources[2].src
                            } catch (e: Exception) {
                                try {
                                    post.display_resources[1].src
                                } catch (e: Exception) {
                                    post.display_resources[0].src
                                }
                            }
                        medias.add(Media(imgUrl, true, post.video_url))
                    } else {
                        // Any typename other than GraphImage or GraphVideo is treated as a sidecar
                        // of children.
                        post.edge_sidecar_to_children.edges.forEach {
                            val isMP4 = it.node.__typename == "GraphVideo"
                            if (isMP4) {
                                medias.add(Media(it.node.display_url, true, it.node.video_url))
                            } else
                                medias.add(Media(it.node.display_url, false))
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    // An empty result returns to UnInitialized without calling onFailed.
                    if(medias.isEmpty()){
                        statusFlow.emit(Status.UnInitialized)
                    }else{
                        downloadMedias()
                    }
                }
            } catch (e: HttpException) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    statusFlow.emit(Status.UnInitialized)
                    onFailed(e.message.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    statusFlow.emit(Status.UnInitialized)
                    onFailed(e::class.simpleName.toString())
                }
            }
        }
    }

    /**
     * Status becomes Downloading only when a list is passed; the no-argument call from the fetches
     * leaves it at Loading. The lists are appended to, not reset, so they keep growing until
     * reset. Example: a video plus a photo queues three requests, adds two ids to downloadsId and
     * one to thumbDownloadsId, raises pendingDownloads by 2 and adds two files.
     */
    fun downloadMedias(medias: List<Media>? = null) {
        if (medias!=null) viewModelScope.launch { statusFlow.emit(Status.Downloading) }
        val list = medias ?: this.medias
        // The index keeps the names of one batch apart when they are made in the same millisecond.
        list.forEachIndexed { index, media ->
            val name = "${System.currentTimeMillis()}_$index"
            val request = DownloadManager.Request(Uri.parse(media.imgUrl))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
            if (!media.isMP4)
                // Photos go to Downloads, but a video's thumbnail goes to Documents under the same
                // "<millis>_<index>.jpg" name, so only the .mp4 lands in Downloads beside the other files.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "IG Saver/$name.jpg")
            else request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, "IG Saver/$name.jpg")
            request
                .setTitle("IG Saver")
                .setDescription("Downloading")
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
            // Every media's image is queued first, whether it is a photo or a video thumbnail.
            val id = downloadManager.enqueue(request)
            if(media.isMP4){
                thumbDownloadsId.add(id)
                // The video shares the thumbnail's name, only with .mp4, so the two can be paired
                // by name.
                val videoDownloadRequest = DownloadManager.Request(Uri.parse(media.videoUrl))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "IG Saver/$name.mp4")
                    .setTitle("IG Saver")
                    .setDescription("Downloading")
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                val videoId = downloadManager.enqueue(videoDownloadRequest)
                downloadsId.add(videoId)
                // pendingDownloads rises by one per media as soon as the request is queued.
                pendingDownloads += 1
                // Built to match the Downloads destination set on the request above, so the File
                // points where DownloadManager writes.
                files.add(File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/IG Saver/$name.mp4"))
            }else{
                downloadsId.add(id)
                pendingDownloads += 1
                files.add(File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/IG Saver/$name.jpg"))
            }
        }
    }

    /**
     * Compose-observable strings that start empty; nothing in this class reads or writes them.
     */
    val link = mutableStateOf("")
    val error = mutableStateOf("")
}
