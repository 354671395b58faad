/*
 * The app's start on its host, Robolectric (not a test: it asserts nothing). Builds MainActivity,
 * prints every text the screen shows, top to bottom, and writes target/screen.png of the window.
 * Run with: mvn -q test -Dtest=ScreenLauncher
 */
package net.pelverel.connect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1000dp")
class ScreenLauncher {
    @Test
    fun start() {
        val window = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        val texts = ArrayList<Pair<Int, CharSequence>>()
        collect(window, texts)
        texts.sortedBy { it.first }.forEach { println(it.second) }
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collect(v: View, out: MutableList<Pair<Int, CharSequence>>) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) out += IntArray(2).also { v.getLocationOnScreen(it) }[1] to v.text
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }
}
