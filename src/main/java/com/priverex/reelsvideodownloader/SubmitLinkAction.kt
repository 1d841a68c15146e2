/*
 * Turns a submitted link into a request: it reads the link, error text and status from
 * HomeViewModel, sorts the link by its path segments, and starts a post download or a stories or
 * profile-picture fetch, or else sets an error text. Feedback goes out as snackbars launched on
 * the given scope, and some failure messages lead to the login page.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.navigation.NavHostController
import java.net.URI
import java.net.URISyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SubmitLinkAction(var fieldFocus: FocusManager?,private val homeViewModel:HomeViewModel,private val coroutine:CoroutineScope,private val scaffoldState:ScaffoldState,private val navController:NavHostController,private val selectedOption:MutableState<String>):()-> Unit{
    override fun invoke(){
        fieldFocus?.clearFocus()
        // While a fetch is running, a submit only shows a snackbar and starts no new request.
        if(homeViewModel.statusFlow.value == Status.Loading || homeViewModel.statusFlow.value == Status.Downloading){
            coroutine.launch(block = DownloadInProgressSnackbar(scaffoldState))
        }else{
            // A link of one character or less, or one that already has an error text, is ignored
            // with no feedback.
            if(homeViewModel.error.value.isEmpty()&&homeViewModel.link.value.length > 1) {
                if (homeViewModel.link.value.startsWith(baseURL)||homeViewModel.link.value.startsWith(baseURL2)) {
                    // A shared link is held before it is validated, so it may still hold a character no URI takes.
                    val uri = try { URI(homeViewModel.link.value) } catch (e: URISyntaxException) { homeViewModel.error.value = "Invalid Link"; return }
                    // The leading slash makes path[0] empty, so "/reel/abc/" splits to ["",
                    // "reel", "abc", ""]. The first segment is path[1], and path[2] covers links
                    // with one segment in front, such as "/name/p/abc".
                    val path = uri.path.split("/")
                    if (path[1] == "p" || path[1] == "tv"||path[1]=="reel"||(path.size>2&&(path[2] == "p" || path[2] == "tv"||path[2]=="reel"))) {
                        coroutine.launch(block = DownloadingSnackbar(scaffoldState))
                        homeViewModel.error.value = ""
                        // The URL is rebuilt with a null query, so "…/reel/abc/?x=1" is sent as
                        // "…/reel/abc/".
                        homeViewModel.getPostDownloadLink(URI(uri.scheme, uri.authority, uri.path, null, uri.fragment).toString()) {
                            // A "malformed" or "404" message goes to login without being shown.
                            // Other messages are shown, and they also go to login when they
                            // contain "Login".
                            if (it.contains("malformed")|| it.contains("404")) {
                                navController.navigate(Page.Login.route)
                            }else {
                                coroutine.launch(block = MessageSnackbar(scaffoldState, it))
                                if (it.contains("Login")) {
                                    navController.navigate(Page.Login.route)
                                }
                            }
                        }
                    }else if(path[1]=="s"){
                        // A link whose first segment is "s" only clears the error and starts no
                        // request.
                        homeViewModel.error.value = ""
                    }
                    else if(path[1]=="stories"||(path.size>2&&path[2]=="stories")||(path.size==2&&path[0]=="")){
                        // This branch also takes a bare profile link such as "/name", which splits
                        // to ["", "name"].
                        coroutine.launch {
                            scaffoldState.snackbarHostState.showSnackbar("Downloading")
                        }
                        homeViewModel.error.value = ""
                        // For "/stories/user/123" the split has size 4, so the id is path[3]. Any
                        // other length takes path[4], or "" (every story) for "/stories/user".
                        // Profiles pass "".
                        homeViewModel.fetchStoriesOrProfilePicture(URI(uri.scheme, uri.authority, uri.path, null, uri.fragment).toString(), if(path[1] == "stories"||(path.size>2&&path[2]=="stories")) (if (path.size == 4) path[3] else path.getOrElse(4) { "" }) else "", SubmitHandler(navController,coroutine,scaffoldState), selectedOption.value.contains("Profile"))
                    }else {
                        homeViewModel.error.value = "Invalid Link"
                    }
                }else if(homeViewModel.link.value.startsWith("@")){
                    // A leading "@" marks a bare user name. It is stripped before the fetch.
                    coroutine.launch(block = DownloadingNotice(scaffoldState))
                    // the story id argument keeps its default value
                    homeViewModel.fetchStoriesOrProfilePicture(homeViewModel.link.value.substring(1), onFailed = SubmitHandler(navController,coroutine,scaffoldState), fetchProfilePicture = selectedOption.value.contains("Profile"))
                }
                else{
                    homeViewModel.error.value = "Invalid Link"
                }
            }
        }
    }
}
