package net.pelverel.connect

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

val ctx: Application get() = RuntimeEnvironment.getApplication()

/** Leaves one network with the given transport (none for null), its interface named ifName. */
fun setNetwork(transport: Int?, ifName: String = "wlan0") {
    val cm = shadowOf(ctx.getSystemService(ConnectivityManager::class.java))
    cm.clearAllNetworks()
    if (transport == null) return
    val n = ShadowNetwork.newInstance(7)
    cm.addNetwork(n, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED))
    cm.setNetworkCapabilities(n, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
    cm.setLinkProperties(n, android.net.LinkProperties().apply { interfaceName = ifName })
}

fun setWifi(freq: Int, tx: Int, link: Int, rssi: Int) {
    setNetwork(android.net.NetworkCapabilities.TRANSPORT_WIFI)
    val info = ShadowWifiInfo.newInstance()
    shadowOf(info).apply { setFrequency(freq); setLinkSpeed(link); setRssi(rssi) }
    info.txLinkSpeedMbps = tx
    shadowOf(ctx.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
}

/** A hotspot among this machine's own interfaces outranks every transport. */
fun hotspotHere() = NetworkMonitor.interfaces().any { NetworkMonitor.isHotspot(it) }

fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

fun textViews(v: View) = views(v).filterIsInstance<TextView>()

fun texts(a: Activity) = textViews(a.window.decorView).map { it.text.toString() }

fun row(a: Activity, text: String) = textViews(a.window.decorView).first { it.text == text }

fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun report(a: Activity) = texts(a).first { it.contains("tanı raporu") }

/** One test for each of the app's jobs, through the app as MainActivity joins it. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startShowsLinkQualityAndReport() {
        val shown = texts(start())
        assertTrue(shown.any { it in LinkMode.values().map { m -> WifiState(m, -1, -1, 0).modeText() } })
        assertTrue(shown.any { it.startsWith("Başlangıç kalitesi: ") })
        assertTrue(shown.any { it.startsWith("ekranpaylas.example Ekran Yansıtıcı v1.0 tanı raporu") })
    }

    @Test
    fun linkState() {
        setWifi(5180, 433, 400, -60)
        val s = NetworkMonitor(ctx).read()
        if (hotspotHere()) assertEquals(LinkMode.HOTSPOT, s.mode) else {
            assertEquals("Ortak Wi-Fi ağı", s.modeText())
            assertEquals("5 GHz • 433 Mbps • -60 dBm", s.detailText())
        }
    }

    @Test
    fun interfacesAndDescribe() {
        val all = NetworkMonitor.interfaces()
        val d = NetworkMonitor.describe()
        if (all.isEmpty()) assertEquals("Ağ arayüzü bulunamadı", d)
        all.forEach { assertTrue(d.contains(it.name + " " + it.ip)) }
        assertTrue(d in texts(start()))
    }

    @Test
    fun senderCheck() {
        for (n in NetworkMonitor.interfaces()) {
            assertTrue(NetworkMonitor.isLocalClient(n.raw))
            if (NetworkMonitor.isHotspot(n)) assertTrue(NetworkMonitor.isHotspotClient(n.raw))
        }
        val outside = byteArrayOf(203.toByte(), 0, 113, 9)
        assertFalse(NetworkMonitor.isLocalClient(outside))
        assertFalse(NetworkMonitor.isHotspotClient(outside))
    }

    @Test
    fun startingQualityFromLink() {
        setWifi(2437, 20, 20, -60)
        val want = if (hotspotHere()) "Çok iyi • 1080p • 30 FPS" else "İyi • 720p • 30 FPS"
        assertTrue("Başlangıç kalitesi: $want" in texts(start()))
    }

    @Test
    fun listTapSavesMarksAndReports() {
        val a = start()
        val hw = row(a, "Donanım")
        hw.performClick()
        row(a, "30 FPS").performClick()
        assertEquals("hw", a.prefs().getString(Tech.K_ENC, null))
        assertEquals(30, a.prefs().getInt(Tech.K_FPS, 0))
        val rows = textViews(hw.parent as View)
        assertEquals(listOf(false, true, false, false), rows.map { it.currentTextColor == android.graphics.Color.WHITE })
        assertTrue(report(a).contains("Ayarlar: kodlayıcı=Donanım, kare hızı=30,"))
    }

    @Test
    fun bitrateSavedOnUserDragOnly() {
        // No AVC encoder here, so the bar spans the 500..8000 kbps that caps() falls back to.
        assertNull(Tech.caps())
        val a = start()
        val bar = views(a.window.decorView).filterIsInstance<SeekBar>().single()
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, BUILD_TECH_STEPS, true)
        assertEquals(8000, a.prefs().getInt(Tech.K_KBPS, -1))
        bar.progress = 1
        assertTrue("Bit hızı: 500 kbps" in texts(a))
        assertEquals(8000, a.prefs().getInt(Tech.K_KBPS, -1))
        bar.progress = 0
        assertTrue("Bit hızı: otomatik" in texts(a))
    }

    @Test
    fun switchesSave() {
        val a = start()
        views(a.window.decorView).filterIsInstance<CheckBox>().forEach { it.performClick() }
        assertFalse(a.prefs().getBoolean(Tech.K_LOWLAT, true))
        assertFalse(a.prefs().getBoolean(Tech.K_AUDIO, true))
        assertTrue(report(a).contains("düşük gecikme=kapalı, ses=kapalı"))
    }

    @Test
    fun diagnosticReport() {
        val r = Tech.report(ctx, "1.0")
        assertTrue(r.contains("\nCihaz: "))
        assertTrue(r.contains("\nAyarlar: kodlayıcı=Otomatik, kare hızı=otomatik, bit hızı=otomatik, düşük gecikme=açık, ses=açık\n"))
        assertTrue(r.endsWith("Son deneme:\n(henüz paylaşım başlatılmadı)\nDurum: Beklemede • ses: -"))
        assertEquals(r, report(start()))
    }
}
