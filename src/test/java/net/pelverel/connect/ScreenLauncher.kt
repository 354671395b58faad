/*
 * The app's start on its host, Robolectric (not a test: it asserts nothing). Builds MainActivity,
 * prints every text the screen shows, top to bottom, and writes target/screen.png of the window.
 * Run with: mvn -q test -Dtest=ScreenLauncher
 */
package net.pelverel.connect

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1000dp")
class ScreenLauncher {
    @Test
    fun showScreen() {
        val window = start().window.decorView
        textViews(window).filter { it.isShown && it.text.isNotEmpty() }
            .sortedBy { IntArray(2).also(it::getLocationOnScreen)[1] }.forEach { println(it.text) }
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
