package com.dramerix.woringtones

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android does, under Robolectric: MyApp, then the manifest's launcher activity
 * to resumed, and saves the screen to target/screen.png. Run it with the README's start command;
 * the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    @Test
    fun start() {
        val activity = launch().get()
        val view = activity.window.decorView
        // The decor view must be laid out; createBitmap throws on a width or height of 0.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Real pixels come only from the NATIVE graphics mode set on the class.
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started " + activity.javaClass.name + "; screen saved to target/screen.png")
    }
}
