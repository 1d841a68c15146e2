package com.priverex.reelsvideodownloader

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import com.priverex.reelsvideodownloader.composables.PlayOrDownloadButton
import java.io.File

class DownloadedFileContent(private val file:File,private val uri: Uri,private val context: Context):
    @Composable (BoxWithConstraintsScope) -> Unit{
    @Composable
    override fun invoke(boxScope: BoxWithConstraintsScope) {
        // The match is case-sensitive and checks only ".jpg", so ".JPG", ".jpeg" or ".png" files
        // go to the video branch.
        if (file.path.endsWith(".jpg")) {
            boxScope.Image(
                null,
                BitmapFactory.decodeFile(file.path),
                boxScope.maxWidth
            ) {
                Intent().apply {
                    action = Intent.ACTION_VIEW
                    // Assigning flags replaces any existing flags, and this flag lets the viewing
                    // app read the uri.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    setDataAndType(uri, "image/*")
                }.also { context.startActivity(it) }
            }
        } else {
            // The thumbnail is looked up under the public Documents directory, in the "IG Saver"
            // subfolder.
            val path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).path
            // The video's thumbnail is stored under the same name with a .jpg extension
            val filename =
                file.path.substring(file.path.lastIndexOf("/") + 1).dropLast(3) + "jpg"
            boxScope.Image(
                null,
                BitmapFactory.decodeFile("$path/IG Saver/$filename"),
                boxScope.maxWidth
            ) {
                Intent().apply {
                    action = Intent.ACTION_VIEW
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    setDataAndType(uri, "video/mp4")
                }.also { context.startActivity(it) }
            }
            // The button builds the same intent as the thumbnail tap, so both open the video the
            // same way.
            boxScope.PlayOrDownloadButton(
                onClick = {

                    Intent().apply {
                        action = Intent.ACTION_VIEW
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        setDataAndType(uri, "video/mp4")
                    }.also { context.startActivity(it) }
                },
                text = "Play Video"
            )
        }
    }
}
