package net.pelverel.connect

/** bitrate ladder + wifi-based initial cap. */
object Profiles {
    val LEVELS = listOf(
        Profile("Çok iyi", 1080, 30, 6000),
        Profile("İyi", 720, 30, 3500),
        Profile("Orta", 720, 20, 2500),
        Profile("Zayıf", 480, 15, 1200)
    )

    /**
     * fps is always 30; below 720 the bitrate is 1500 kbps.
     */
    fun manual(height: Int): Profile {
        val kbps = when {
            height >= 1080 -> 6000
            height >= 720 -> 3500
            else -> 1500
        }
        return Profile("Sabit", height, 30, kbps)
    }

    /** first level whose doubled bitrate fits into priorMbps; unknown prior (< 0) gives the top level. */
    fun capIndex(priorMbps: Int): Int {
        if (priorMbps < 0) return 0
        for (i in LEVELS.indices) {
            // example: prior 8 Mbps: 12 > 8, then 7 <= 8, so index 1.
            if (LEVELS[i].kbps * 2 / 1000.0 <= priorMbps) return i
        }
        // nothing fits, so the lowest level is used.
        return LEVELS.size - 1
    }

    const val EMERGENCY_KBPS = 700
}
