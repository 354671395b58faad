/*
 * Describes the current link and derives display text and a starting bitrate cap. Only shared
 * Wi-Fi with a known link rate yields a cap; otherwise priorMbps returns -1.
 */
package net.pelverel.connect

/** user-facing link state */
class WifiState(
    val mode: LinkMode,
    val freqMhz: Int,
    val linkMbps: Int,
    val rssi: Int
) {
    val band: String get() = when (freqMhz) {
        in 2400..2500 -> "2,4 GHz"
        in 4900..5895 -> "5 GHz"
        in 5925..7125 -> "6 GHz"
        else -> ""
    }

    /** initial bitrate cap (mbps): link * 0.45 * signal factor. */
    val priorMbps: Int
        get() {
            if (mode != LinkMode.SHARED_WIFI || linkMbps <= 0) return -1
            var f = 1.0
            // rssi 0 counts as unknown and keeps 1.0; -71 to -80 dBm scales by 0.7, weaker signals
            // by 0.4.
            if (rssi != 0 && rssi < -70) f = if (rssi >= -80) 0.7 else 0.4
            // Example: 300 Mbps at -75 dBm gives 300*0.45*0.7 = 94.5, truncated to 94.
            return (linkMbps * 0.45 * f).toInt()
        }

    fun modeText(): String = when (mode) {
        LinkMode.HOTSPOT -> "Doğrudan bağlantı (telefonun erişim noktası)"
        LinkMode.SHARED_WIFI -> "Ortak Wi-Fi ağı"
        LinkMode.ETHERNET -> "Kablolu ağ"
        LinkMode.NONE -> "Ağ bağlantısı yok"
    }

    fun detailText(): String {
        return when (mode) {
            LinkMode.HOTSPOT -> "Frekans ve sinyal bu telefonda okunamıyor; kalite ölçümle belirlenir"
            LinkMode.SHARED_WIFI -> {
                // An unknown band, a zero rate or a zero rssi is left out; if none is known, a
                // fallback message is shown.
                val parts = ArrayList<String>()
                if (band.isNotEmpty()) parts.add(band)
                if (linkMbps > 0) parts.add("$linkMbps Mbps")
                if (rssi != 0) parts.add("$rssi dBm")
                if (parts.isEmpty()) "Wi-Fi bilgisi okunamadı" else parts.joinToString(" • ")
            }
            else -> ""
        }
    }
}
