/*
 * Scans every file under src/main/java for ResourceUtils lookups that pass a literal name, and
 * checks that each name resolves in the test app's resources. Files listed in
 * build/excluded-sources.txt are skipped, as are names the game supplies itself. A lower bound on
 * the number of lookups found keeps the regex from silently matching nothing.
 */
package com.lanrato.riversdk.common.utils

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResourceNamesTest {
    // The game's own settings, which the SDK reads from the game's resources.
    private val gameSettings = setOf(
        "facebook_app_id", "com_vk_sdk_AppId", "SHOW_IN_APP_OFFER_EVENTS",
        "riversdk_naver_cafeId", "riversdk_naver_clientId", "riversdk_naver_clientSecret"
    )

    // ResourceUtils.getXxx(context, "name"): the type follows from the getter (getResourceId looks up an id).
    private val lookup = Regex("""ResourceUtils\.get(\w+?)(?:Id)?\(\s*[^,;()]*(?:\([^()]*\))?[^,;()]*,\s*"([^"]+)"""")

    @Test
    fun everyNameThatTheBuiltSourcesLookUpExistsInTheResources() {
        val app = RuntimeEnvironment.getApplication()
        // The list must exist before the test runs; readLines throws if the file is missing. Its
        // entries are compared with paths relative to src/main/java.
        val excluded = File("build/excluded-sources.txt").readLines().map { it.trim() }.toSet()
        val root = File("src/main/java")
        // The getter name gives the resource type: ResourceUtils.getLayoutId(ctx, "g1_x") yields
        // ("layout", "g1_x"), while getResourceId yields type "id".
        val lookups = root.walk().filter { it.isFile && it.relativeTo(root).path !in excluded }.flatMap { file ->
            lookup.findAll(file.readText()).map { m ->
                val type = if (m.groupValues[1] == "Resource") "id" else m.groupValues[1].lowercase()
                Triple(type, m.groupValues[2], file.name)
            }
        }.toList()
        val missing = lookups.filter { (type, name) ->
            name !in gameSettings && app.resources.getIdentifier(name, type, app.packageName) == 0
        }
        // More than 300 matches shows the regex still finds the lookups, so an empty missing list
        // means something.
        assertTrue("found ${lookups.size} lookups", lookups.size > 300)
        assertTrue("missing: $missing", missing.isEmpty())
    }
}
