package net.pelverel.connect

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

/** The rules that the jobs rest on, related cases grouped. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun assertRead(mode: LinkMode, freq: Int = -1, link: Int = -1, rssi: Int = 0) {
        val s = NetworkMonitor(ctx).read()
        val want = if (hotspotHere()) listOf(LinkMode.HOTSPOT, -1, -1, 0) else listOf(mode, freq, link, rssi)
        assertEquals(want, listOf(s.mode, s.freqMhz, s.linkMbps, s.rssi))
    }

    @Test
    fun readBranches() {
        setWifi(2412, 0, 72, -50)
        assertRead(LinkMode.SHARED_WIFI, 2412, 72, -50)
        setWifi(2412, 100, 72, -127)
        assertRead(LinkMode.SHARED_WIFI)
        setNetwork(NetworkCapabilities.TRANSPORT_ETHERNET)
        assertRead(LinkMode.ETHERNET)
        setNetwork(null)
        assertRead(LinkMode.NONE)
    }

    @Test
    fun hotspotOrderAndAddresses() {
        fun netIf(name: String, last: Int) = NetIf(name, "192.168.43.$last", byteArrayOf(192.toByte(), 168.toByte(), 43, last.toByte()), 24)
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI, "ap0")
        NetworkMonitor.refresh(ctx)
        assertFalse(NetworkMonitor.isHotspot(netIf("ap0", 1)))
        assertTrue(NetworkMonitor.isHotspot(netIf("swlan0", 7)))
        assertTrue(NetworkMonitor.isHotspot(netIf("eth1", 1)))
        assertFalse(NetworkMonitor.isHotspot(netIf("eth1", 7)))
        val all = NetworkMonitor.interfaces()
        val hot = NetworkMonitor.addresses(8080, "t", true)
        val other = NetworkMonitor.addresses(8080, "t", false)
        assertEquals(all.filter { NetworkMonitor.isHotspot(it) }.map { it.ip + ":8080" }.distinct(), hot)
        assertEquals(all.filterNot { NetworkMonitor.isHotspot(it) }.sortedBy { it.name }.map { it.ip + ":8080" }.distinct(), other)
    }

    @Test
    fun wifiStateRules() {
        fun band(f: Int) = WifiState(LinkMode.SHARED_WIFI, f, -1, 0).band
        assertEquals(listOf("", "2,4 GHz", "2,4 GHz", "", "5 GHz", "5 GHz", "", "6 GHz", "6 GHz", ""),
            listOf(2399, 2400, 2500, 4899, 4900, 5895, 5924, 5925, 7125, 7126).map(::band))
        fun prior(rssi: Int, mode: LinkMode = LinkMode.SHARED_WIFI, link: Int = 300) = WifiState(mode, 5180, link, rssi).priorMbps
        assertEquals(listOf(135, 135, 94, 94, 54), listOf(0, -70, -71, -80, -81).map { prior(it) })
        assertEquals(listOf(-1, -1), listOf(prior(-50, LinkMode.ETHERNET), prior(-50, link = 0)))
        assertEquals("2,4 GHz • -60 dBm", WifiState(LinkMode.SHARED_WIFI, 2437, -1, -60).detailText())
        assertEquals("Wi-Fi bilgisi okunamadı", WifiState(LinkMode.SHARED_WIFI, -1, -1, 0).detailText())
        assertEquals("", WifiState(LinkMode.ETHERNET, -1, -1, 0).detailText())
    }

    @Test
    fun profileRules() {
        assertEquals(listOf(0, 1, 3), listOf(-1, 8, 2).map(Profiles::capIndex))
        assertEquals(listOf(6000, 3500, 1500), listOf(1080, 720, 480).map { Profiles.manual(it).kbps })
    }

    @Test
    fun capsFromEncoder() {
        val format = MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, "video/avc")
            setString("bitrate-range", "64000-20000000")
            setString("frame-rate-range", "1-30")
            setString("size-range", "16x16-1920x1088")
        }
        val level = CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel41 }
        val codec = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
            .setProfileLevels(arrayOf(level)).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
            .setIsSoftwareOnly(false).setCapabilities(codec).build())
        val c = Tech.caps()!!
        assertEquals(listOf<Any>("test.avc.encoder", 64, 20000, listOf(15, 30)), listOf(c.name, c.minKbps, c.maxKbps, c.fps))
    }

    @Test
    fun rememberedTier() {
        fun tier(ok: Int, ver: Int): String {
            ctx.getSharedPreferences(Tech.PREFS, 0).edit().putInt(Tech.K_OK, ok).putInt(Tech.K_OK_VER, ver).commit()
            return Tech.report(ctx, "1.0").lines().first { it.startsWith("Hatırlanan basamak: ") }
        }
        assertEquals("Hatırlanan basamak: 2 " + Tech.TIERS[2].name, tier(2, 1))
        assertEquals("Hatırlanan basamak: yok", tier(2, 2))
        assertEquals("Hatırlanan basamak: yok", tier(Tech.TIERS.size, 1))
    }
}
