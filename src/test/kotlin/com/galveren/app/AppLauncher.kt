/*
 * Native graphics mode makes drawing the decor view produce real pixels. texts walks the semantics
 * tree depth first, listing each node's texts, then its content descriptions, then those of its
 * children.
 */
package com.galveren.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (stubs/run-app), not a test: launches the real MainActivity against the API server set
 * in galveren.api.url, prints the texts of the screen it shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()) +
            node.children.flatMap { texts(it) }

    @Test
    fun launch() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The fixed wait gives the location request time to answer before the compose rule waits
        // for idleness.
        Thread.sleep(2000)
        compose.waitForIdle()
        // The unmerged tree keeps every child node, so no text that would be merged into a parent
        // is lost.
        println("Screen texts: " + texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and a target directory must already
            // exist there.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen saved to target/screen.png")
    }
}
