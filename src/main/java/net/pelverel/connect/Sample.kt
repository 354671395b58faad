/*
 * Immutable record of one measurement: timing, bitrates, queue and blocking percentages, drops,
 * stalls, viewers.
 */
package net.pelverel.connect

class Sample(
    val rttMs: Int,
    val jitterMs: Int,
    val producedKbps: Int,
    val sentKbps: Int,
    val blockedPct: Int,
    val queuePct: Int,
    val drops: Int,
    val stalls: Int,
    val viewers: Int,
    val maxWriteMs: Int
)
