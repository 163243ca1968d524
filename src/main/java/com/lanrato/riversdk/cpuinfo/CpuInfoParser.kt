/*
 * Splits colon-separated text into blank-line-delimited sections and builds a CpuInfo from them.
 * Each section is parsed into trimmed key/value pairs. Pairs before the first all-digit processor
 * entry feed one flattened summary. Pairs from that entry on form one processor list per section,
 * with the processor entries themselves dropped. Empty or all-blank input yields two empty lists.
 */
package com.lanrato.riversdk.cpuinfo

import com.lanrato.riversdk.model.CpuInfo

private const val PROCESSOR_KEY = "processor"

fun parse(contents: String): CpuInfo {
    // 包裹空行方便计算边界
    val lines: List<String> = listOf("") + contents.lines() + listOf("")

    // 连续空行中除第一行外的下标，用于合并多余空行
    val blankFlagIndexList = lines.mapIndexed { index, s -> index to s }.windowed(2) {
        // A pair (i, i+1) that is blank on both sides flags i+1; for example, the lines "", "",
        // "x" flag index 1 only.
        if (it[0].second.isBlank() && it[1].second.isBlank()) {
            return@windowed it[1].first
        } else {
            return@windowed null
        }
    }.filterNotNull()

    val realLines = lines.filterIndexed { index, s ->
        !blankFlagIndexList.contains(index)
    }

    // 空行作为各段之间的分隔
    val blankLineIndexList: List<Int> = realLines.mapIndexed { index: Int, s: String ->
        if (s.isBlank()) {
            index
        } else {
            null
        }
    }.filterNotNull()

    // Consecutive blank indices bound one section, so blanks at 0, 3 and 6 give sections 1..2 and
    // 4..5.
    val processorsFormatted: List<List<Pair<String, String>>> = blankLineIndexList.windowed(2, 1, false) {
        realLines.slice(it[0] + 1..it[1] - 1)
    }.map {
        it.mapNotNull { line -> parseLine(line) }
    }.filter {
        it.isNotEmpty()
    }.map {
        fromFirstProcessor(it)
    }.filter {
        // Sections with no processor entry are empty at this point and are dropped.
        it.isNotEmpty()
    }.map {
        it.filterNot { entry -> isProcessorEntry(entry) }
    }

    val summary: List<Pair<String, String>> = blankLineIndexList.windowed(2, 1, false) {
        realLines.slice(it[0] + 1..it[1] - 1)
    }.map {
        it.mapNotNull { line -> parseLine(line) }
    }.filter {
        it.isNotEmpty()
    }.map {
        untilNextProcessor(it)
    }.filter {
        it.isNotEmpty()
    }.flatten()

    return CpuInfo(summary, processorsFormatted)
}

private fun parseLine(line: String): Pair<String, String>? {
    // limit = 2 keeps later colons in the value, so "a : b:c" gives ("a", "b:c"); lines without a
    // colon give null.
    val entryParts = line.split(":", limit = 2)
    if (entryParts.size != 2) {
        return null
    }
    return entryParts.map { it.trim() }.let { it[0] to it[1] }
}

// 仅在检测到第一个 processor 对象时，开启 processor 信息读取
private fun fromFirstProcessor(lines: List<Pair<String, String>>): List<Pair<String, String>> {
    return lines.dropWhile { !isProcessorEntry(it) }
}

private fun isProcessorEntry(line: Pair<String, String>): Boolean {
    return line.first == PROCESSOR_KEY && line.second.all { c -> c.isDigit() }
}

// 在此处截止当前 processor 对象
private fun untilNextProcessor(lines: List<Pair<String, String>>): List<Pair<String, String>> {
    return lines.takeWhile { !isProcessorEntry(it) }
}
