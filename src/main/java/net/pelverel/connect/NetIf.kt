package net.pelverel.connect

/** One private IPv4 address of a network interface; raw holds its four bytes. */
class NetIf(val name: String, val ip: String, val raw: ByteArray, val prefix: Int)
