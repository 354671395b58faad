package net.pelverel.connect

/** Sharing status fields that Tech.report reads; sharing itself is not part of this version. */
object ShareService {
    @Volatile var encDiag: String = ""
    @Volatile var encActive: String = ""
    @Volatile var audioInfo: String = ""
    @Volatile var status: String = "Beklemede"
}
