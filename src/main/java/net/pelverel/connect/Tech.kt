/*
 * Gathers this device's H.264 encoder capabilities, the preference keys and the ordered encoder
 * tiers, and builds a diagnostic text report from them. caps() takes the first hardware AVC
 * encoder, or a software one if there is none, and reads its bitrate range, its frame rates at
 * 1280x720 and its low-latency support. deviceInfo() formats these with build details once and
 * caches the string. report() adds the saved settings, the remembered tier and ShareService's
 * latest encoder and status fields.
 */
package net.pelverel.connect

import android.content.Context
import android.media.MediaCodecList
import android.os.Build

/** Cihazın medya yetenekleri ve kodlayıcı basamakları. */
object Tech {
    const val PREFS = "connect"
    const val K_ENC = "t_enc"          // auto | hw | sw | jpeg
    const val K_FPS = "t_fps"          // 0 otomatik
    const val K_KBPS = "t_kbps"        // 0 otomatik | bit hızı kbps
    const val K_LOWLAT = "t_lowlat"
    const val K_AUDIO = "t_audio"
    /**
     * The report shows the index saved under K_OK only if it lies in TIERS.indices and the code
     * saved under K_OK_VER equals the current versionCode, so an app update makes the remembered
     * tier read as none.
     */
    const val K_OK = "enc_ok"              // hatırlanan basamak indeksi
    const val K_OK_VER = "enc_ok_ver"      // hatırlanan basamağın sürüm kodu

    // JPEG basamağının indeksi.
    const val JPEG_TIER = 5

    const val TEST_DIAG = true

    // Kodlayıcı basamakları, en tam ayardan JPEG karelerine doğru.
    val TIERS = listOf(
        Tier(0, "Donanım • tam ayar", false, true, true, true, false),
        Tier(1, "Donanım • temel ayar", false, false, false, true, false),
        Tier(2, "Donanım • temel ayar, 16'ya hizalı", false, false, false, true, true),
        Tier(3, "Donanım • en sade (tekrar kare yok)", false, false, false, false, true),
        Tier(4, "Yazılım • temel ayar, 16'ya hizalı", true, false, false, true, true),
        Tier(JPEG_TIER, "JPEG kareleri (sigorta)", true, false, false, false, false, true),
    )

    // ------------------------------------------------------------- cihaz

    class Caps(
        val name: String,
        val minKbps: Int,
        val maxKbps: Int,
        val fps: List<Int>,
        val lowLat: Boolean
    )

    /**
     * Keeps encoders that list video/avc and whose isSoftwareOnly equals sw. Any exception while
     * querying yields an empty list.
     */
    fun avcEncoders(sw: Boolean): List<String> = try {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { it.isEncoder && it.supportedTypes.any { t -> t.equals("video/avc", true) } && it.isSoftwareOnly == sw }
            .map { it.name }
    } catch (e: Exception) { emptyList() }

    fun caps(): Caps? {
        // Software encoders are consulted only when no hardware encoder exists. If neither exists,
        // caps() returns null.
        val names = avcEncoders(false).ifEmpty { avcEncoders(true) }
        val n = names.firstOrNull() ?: return null
        return try {
            val info = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.first { it.name == n }
            val c = info.getCapabilitiesForType("video/avc")
            val vc = c.videoCapabilities
            val br = vc.bitrateRange
            // If this query throws, fr is null and the filter below keeps all of 15, 30 and 60.
            val fr = try { vc.getSupportedFrameRatesFor(1280, 720) } catch (e: Exception) { null }
            // Example: a reported range of 1 to 30 keeps 15 and 30. If no candidate fits, 15 and
            // 30 are used instead.
            val fps = listOf(15, 30, 60).filter { fr == null || (it >= fr.lower.toInt() && it <= fr.upper.toInt()) }
            // Integer division turns bits per second into kbps, so a range of 64000 to 20000000
            // becomes 64 to 20000.
            Caps(n, br.lower / 1000, br.upper / 1000, fps.ifEmpty { listOf(15, 30) },
                c.isFeatureSupported("low-latency"))
        } catch (e: Exception) {
            // Any failure while reading capabilities keeps the encoder name but uses fixed values:
            // 500 to 8000 kbps, 15/30 fps, no low latency.
            Caps(n, 500, 8000, listOf(15, 30), false)
        }
    }

    /**
     * Filled on the first deviceInfo call and never cleared, so encoder details are read once per
     * process.
     */
    private var deviceCache: String? = null

    fun deviceInfo(): String {
        deviceCache?.let { return it }
        val sb = StringBuilder()
        sb.append("Cihaz: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
            .append(" • Android ").append(Build.VERSION.RELEASE)
            .append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n")
        // The SoC fields are read only on SDK 31 and later. Older versions report Build.HARDWARE
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sb.append("Yonga: ").append(Build.SOC_MANUFACTURER).append(' ').append(Build.SOC_MODEL).append('\n')
        } else {
            sb.append("Yonga: ").append(Build.HARDWARE).append('\n')
        }
        sb.append("Donanım kodlayıcılar: ").append(avcEncoders(false).joinToString(", ").ifEmpty { "yok" }).append('\n')
        sb.append("Yazılım kodlayıcılar: ").append(avcEncoders(true).joinToString(", ").ifEmpty { "yok" }).append('\n')
        caps()?.let { c ->
            sb.append("Yetenek (").append(c.name).append("): bit hızı ")
                .append(c.minKbps).append('–').append(c.maxKbps).append(" kbps • kare hızı ")
                .append(c.fps.joinToString("/")).append(" • düşük gecikme ")
                .append(if (c.lowLat) "var" else "bildirilmiyor").append('\n')
        }
        deviceCache = sb.toString()
        return deviceCache!!
    }

    /**
     * Any other value, including "auto", is labelled as automatic.
     */
    fun encLabel(v: String) = when (v) {
        "hw" -> "Donanım"
        "sw" -> "Yazılım"
        "jpeg" -> "JPEG"
        else -> "Otomatik"
    }

    const val LEGEND =
        "Basamaklar: 0 donanım tam (Baseline profil, CBR, öncelik, düşük gecikme, tekrar kare) • " +
        "1 donanım temel (profil yok) • 2 aynı + 16'ya hizalı boyut • 3 en sade (tekrar kare yok) • " +
        "4 yazılım kodlayıcı • 5 JPEG kareleri"

    fun report(ctx: Context, versionName: String): String {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return buildString {
            append("ekranpaylas.example Ekran Yansıtıcı v").append(versionName).append(" tanı raporu\n")
            append(deviceInfo())
            // Missing preferences fall back to encoder "auto", 0 (shown as automatic) for fps and
            // kbps, and on for low latency and audio.
            append("Ayarlar: kodlayıcı=").append(encLabel(p.getString(K_ENC, "auto") ?: "auto"))
                .append(", kare hızı=").append(p.getInt(K_FPS, 0).let { if (it == 0) "otomatik" else it.toString() })
                .append(", bit hızı=").append(p.getInt(K_KBPS, 0).let { if (it == 0) "otomatik" else "$it kbps" })
                .append(", düşük gecikme=").append(if (p.getBoolean(K_LOWLAT, true)) "açık" else "kapalı")
                .append(", ses=").append(if (p.getBoolean(K_AUDIO, true)) "açık" else "kapalı").append('\n')
            // The default of -1 fails the index check, so no tier is shown when none was saved.
            val ok = p.getInt(K_OK, -1)
            append("Hatırlanan basamak: ")
                .append(if (ok in TIERS.indices && p.getInt(K_OK_VER, 0) == versionCode(ctx)) "$ok ${TIERS[ok].name}" else "yok").append('\n')
            append(LEGEND).append("\n\n")
            append("Son deneme:\n")
            // An empty encDiag is taken to mean that sharing has not started yet.
            append(ShareService.encDiag.ifEmpty { "(henüz paylaşım başlatılmadı)\n" })
            if (ShareService.encActive.isNotEmpty()) append("Çalışan: ").append(ShareService.encActive).append('\n')
            append("Durum: ").append(ShareService.status).append(" • ses: ").append(ShareService.audioInfo.ifEmpty { "-" })
        }
    }

    /**
     * Any exception yields 0, which is the value then compared against K_OK_VER.
     */
    fun versionCode(ctx: Context): Int = try {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
    } catch (e: Exception) { 0 }
}
