/*
 * Works out how the device is networked (hotspot, client Wi-Fi, Ethernet or none) and lists its
 * private IPv4 addresses for display and for checking senders. read refreshes the shared clientIfs
 * set first, so isHotspot can exclude interfaces the device has joined as a client, then looks for
 * a hotspot before checking the Wi-Fi and Ethernet transports. The companion helpers rebuild the
 * interface list from NetworkInterface on every call. Hotspot classification checks the client set
 * first, then the name prefix, then whether the last octet is 1. System errors give empty results
 * or NONE instead of an exception.
 */
package net.pelverel.connect

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

/** Aktif LAN arayüzünü oku. */
class NetworkMonitor(context: Context) {

    private val ctx: Context = context.applicationContext

    fun read(): WifiState {
        // Must run before isHotspot is used below, because an empty or stale clientIfs would let a
        // joined Wi-Fi interface count as a hotspot by its name or by an address ending in .1.
        refresh(ctx)
        try {
            val cm = ctx.getSystemService(ConnectivityManager::class.java)
            var wifiTransport = false
            var ethTransport = false
            // Only records which transports exist across all networks, not which network carries
            // them.
            for (n in cm.allNetworks) {
                cm.getNetworkCapabilities(n)?.let { caps ->
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) wifiTransport = true
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) ethTransport = true
                }
            }
            // A hotspot takes priority over any transport, so a device sharing its connection
            // while on Wi-Fi still reports HOTSPOT with no frequency, speed or signal.
            if (interfaces().any { isHotspot(it) }) {
                return WifiState(LinkMode.HOTSPOT, -1, -1, 0)
            }
            if (wifiTransport) {
                val wm = ctx.getSystemService(WifiManager::class.java)
                val info: WifiInfo? = wm?.connectionInfo
                // An rssi of -127 or lower is treated as no readable link, which gives SHARED_WIFI
                // with -1 frequency, -1 speed and 0 signal.
                return if (info != null && info.rssi > -127) {
                    val tx = info.txLinkSpeedMbps
                    // Falls back to linkSpeed when the transmit speed is zero or negative.
                    val link = if (tx > 0) tx else @Suppress("DEPRECATION") info.linkSpeed
                    WifiState(LinkMode.SHARED_WIFI, info.frequency, link, info.rssi)
                } else WifiState(LinkMode.SHARED_WIFI, -1, -1, 0)
            }
            if (ethTransport) return WifiState(LinkMode.ETHERNET, -1, -1, 0)
        } catch (_: Exception) {
        }
        // Reached when no transport matched or when any lookup threw.
        return WifiState(LinkMode.NONE, -1, -1, 0)
    }

    companion object {
        // Çoğu cihaz gerçek sınıfı bildirmez; ad paterni öncelikli, son okteti 1 olan adres yedek.
        private val HOTSPOT_NAMES = listOf("ap", "swlan", "softap", "wlan1", "p2p")
        private val SKIP = listOf("rmnet", "ccmni", "tun", "dummy", "v4-", "lo")

        // Cihazın istemci olarak bağlı olduğu Wi-Fi/Ethernet arayüz adları; refresh ile güncellenir.
        // Boşsa hiçbir arayüz istemci arayüzü sayılmaz.
        @Volatile private var clientIfs: Set<String> = emptySet()

        /**
         * Interfaces that are down, loopback, or named with a SKIP prefix are left out, and a
         * failure returns whatever was collected up to that point.
         */
        fun interfaces(): List<NetIf> {
            val out = ArrayList<NetIf>()
            try {
                for (n in NetworkInterface.getNetworkInterfaces()?.let { Collections.list(it) } ?: emptyList()) {
                    if (!n.isUp || n.isLoopback) continue
                    if (SKIP.any { n.name.startsWith(it) }) continue
                    for (ia in n.interfaceAddresses) {
                        val a = ia.address
                        // Keeps only private IPv4 addresses (10/8, 172.16/12, 192.168/16); one
                        // interface can add several entries.
                        if (a is Inet4Address && a.isSiteLocalAddress) {
                            val ip = a.hostAddress ?: continue
                            // raw holds the four address bytes that isHotspot and sameSubnet read.
                            out += NetIf(n.name, ip, a.address, ia.networkPrefixLength.toInt())
                        }
                    }
                }
            } catch (_: Exception) {
            }
            return out
        }

        /** Aktif Wi-Fi/Ethernet arayüz adlarını yeniden oku.
         *  Hata durumunda set'i DOKUNMADAN bırakır. */
        fun refresh(ctx: Context) {
            try {
                val cm = ctx.getSystemService(ConnectivityManager::class.java)
                val ifs = HashSet<String>()
                for (n in cm.allNetworks) {
                    val caps = cm.getNetworkCapabilities(n) ?: continue
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    ) {
                        cm.getLinkProperties(n)?.interfaceName?.let { ifs.add(it) }
                    }
                }
                // Replaces the set in one assignment, so readers of the volatile field see either
                // the old set or the new one, never a partly filled one.
                clientIfs = ifs
            } catch (_: Exception) {
                // okunamadı: eski küme korunur
            }
        }

        fun isHotspot(n: NetIf): Boolean = when {
            // Cihaz bu arayüzle istemci olarak bağlıysa bu arayüz erişim noktası DEĞİLDİR.
            n.name in clientIfs -> false
            HOTSPOT_NAMES.any { n.name.startsWith(it) } -> true
            // son okteti 1 olan adres = muhtemel yerel erişim noktası
            else -> (n.raw[3].toInt() and 0xFF) == 1
        }

        fun describe(): String {
            val all = interfaces()
            if (all.isEmpty()) return "Ağ arayüzü bulunamadı"
            return all.joinToString("  ·  ") { it.name + " " + it.ip + if (isHotspot(it)) " (erişim noktası)" else "" }
        }

        /**
         * a ve b aynı prefix-bitlik alt ağda mı?
         * IPv4 ham baytları üzerinde bit-düzeyinde prefix karşılaştırması.
         */
        private fun sameSubnet(a: ByteArray, b: ByteArray, prefix: Int): Boolean {
            // Any address that is not four bytes never matches.
            if (a.size != 4 || b.size != 4) return false
            var bits = prefix
            for (i in 0 until 4) {
                val m = when {
                    bits >= 8 -> 0xFF
                    bits > 0 -> (0xFF shl (8 - bits)) and 0xFF
                    else -> 0
                }
                bits -= 8
                // Masking with m, which is at most 0xFF, also removes the sign extension that
                // toInt adds to negative bytes.
                if ((a[i].toInt() and m) != (b[i].toInt() and m)) return false
            }
            return true
        }

        /**
         * Gönderici mevcut bir erişim noktasının istemcisi mi?
         * Yalnızca aktif bir erişim noktası arayüzünün alt ağından bağlanan istemci sayılır.
         */
        fun isHotspotClient(remote: ByteArray): Boolean =
            interfaces().any { isHotspot(it) && sameSubnet(it.raw, remote, it.prefix) }

        /** Gönderici bu cihazın bağlı olduğu IPv4 alt ağlarından birinde mi? */
        fun isLocalClient(remote: ByteArray): Boolean =
            interfaces().any { sameSubnet(it.raw, remote, it.prefix) }

        /**
         * Gösterilecek ip:port adresleri. Erişim noktası kipinde yalnızca erişim noktası
         * arayüzleri, aksi halde erişim noktası olmayan arayüzler sıralı olarak.
         */
        fun addresses(port: Int, token: String, hotspotMode: Boolean): List<String> {
            val all = interfaces()
            return if (hotspotMode)
                // Hotspot mode keeps hotspot interfaces in enumeration order; otherwise
                // non-hotspot interfaces are sorted by name, and distinct drops repeated ip:port
                // strings.
                all.filter { isHotspot(it) }.map { "${it.ip}:$port" }.distinct()
            else
                all.filterNot { isHotspot(it) }.sortedBy { it.name }.map { "${it.ip}:$port" }.distinct()
        }
    }
}
