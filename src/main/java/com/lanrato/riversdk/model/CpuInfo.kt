package com.lanrato.riversdk.model

/** Parsed /proc/cpuinfo: the summary entries and one entry list per processor. */
class CpuInfo(
    val summary: List<Pair<String, String>>,
    val processors: List<List<Pair<String, String>>>,
)
