package net.pelverel.connect

/** How the device is networked, as NetworkMonitor.read reports it. */
enum class LinkMode { HOTSPOT, SHARED_WIFI, ETHERNET, NONE }
