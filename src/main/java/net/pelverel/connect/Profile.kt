/*
 * Holds one quality level: resolution, frame rate and bitrate, with a short label.
 */
package net.pelverel.connect

data class Profile(val name: String, val height: Int, val fps: Int, val kbps: Int) {
    val text: String get() = "${height}p • $fps FPS"
}
