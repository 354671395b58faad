package net.pelverel.connect

/** Bir kodlayıcı basamağının ayarları. */
class Tier(
    val id: Int, val name: String, val sw: Boolean, val full: Boolean,
    val profile: Boolean, val repeat: Boolean, val align: Boolean,
    val jpeg: Boolean = false
)
