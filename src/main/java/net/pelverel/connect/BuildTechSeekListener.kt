/*
 * Turns seek bar positions into a kbps value between minK and maxK and shows it on a label.
 */
package net.pelverel.connect

import android.widget.SeekBar
import android.widget.TextView

/** Kaydırıcı konumunu kbps değerine çevirip etikete yazar; kullanıcı değiştirdiyse tercihe kaydeder. */
class BuildTechSeekListener(
    private val kLabel: TextView,
    private val activity: MainActivity,
    private val minK: Int,
    private val maxK: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val k = buildTechToK(minK, maxK, progress)
        kLabel.text = buildTechKText(k)
        // Only user drags are saved under t_kbps, so setting progress in code refreshes the label
        // without rewriting the preference.
        if (fromUser) activity.prefs().edit().putInt(Tech.K_KBPS, k).apply()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
