package com.lanrato.riversdk.tca

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.PageScript
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.backend.GameSetup.idleUntil
import com.lanrato.riversdk.core.callback.SDKCallback
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.score.view.GameFeedbackDialog
import com.lanrato.riversdk.core.score.view.GameFeedbackSucDialog
import com.lanrato.riversdk.core.score.view.PopupScoreDialog
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.GlobalSDKApi
import org.json.JSONObject
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.popup3.PopupPrefs
import com.lanrato.riversdk.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Role report, TCA triggers from the backend stand-in, popups and game buttons, through GlobalSDKApi. */
@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiRoleTest {
    private lateinit var sdk: GlobalSDKApi
    private lateinit var activity: Activity

    private fun callback(onResult: (Int, Map<String, String>?) -> Unit) = object : SDKCallback() {
        override fun onResult(code: Int, params: Map<String, String>?) = onResult(code, params)
    }

    private fun sent(path: String) = BackendStandIn.received.filter { it.first == path }.map { it.second }

    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag("RiverSDK/$tag").map { it.msg }
        .filter { it.contains(text) }

    private fun tracked(name: String) = logged("RiverDataMonitor", "name=$name ")

    @Before
    fun startSdk() {
        // The brand host is resolved once per HostDRManager instance: a fresh one reads this test's brand.
        GameSetup.resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        BackendStandIn.received.clear()
        BackendStandIn.resetTca()
        // The waits below read this test's log lines only.
        ShadowLog.reset()
        GameSetup.installManifest()
        // The game creates the SDK once its configuration is in place.
        sdk = GlobalSDKApi()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.onCreate(activity)
        sdk.onResume(activity)
        var answered = false
        sdk.sqSDKInit(activity, callback { _, _ -> answered = true })
        idleUntil { answered && sent("sdkInit").isNotEmpty() }
        TimeUtils.resetClickTimer()
    }

    private fun reportServer(serverCode: String, roleId: String, triggerEvent: String = "") {
        val from = ShadowLog.getLogs().size
        sdk.sqSDKReportServerCode(activity, Bundle().apply {
            putString("serverCode", serverCode)
            putString("roleId", roleId)
            putString("roleName", "Hero")
            putString("roleLevel", "5")
        })
        // Stage 2 has cached the triggers once the finish is tracked after their answer, and the button list
        // answer is stored. An earlier test's stage 2 may still land, so wait for the answer that has this
        // test's trigger.
        idleUntil {
            val lines = ShadowLog.getLogs().drop(from).map { it.msg }
            val answer = if (triggerEvent.isEmpty()) 0 else lines.indexOfFirst { it.contains("tcaData:") && it.contains("\"eventName\":\"$triggerEvent\"") }
            answer >= 0 && lines.drop(answer).any { it.contains("name=finish_add_server ") } &&
                logged("GameButtonMgrV2", "setGameBtnConfig").isNotEmpty()
        }
    }

    @Test
    fun serverAndCharacterReportsReachTheBackend() {
        // Stage 1 of TCA asked the backend at init.
        assertEquals("1001", sent("sdkInit").last()["gameId"])
        reportServer("s1", "r1")
        sdk.sqSDKReportServerCode(activity, "s2", "r2", "Mage")
        sdk.sqSDKReportCreateCharacterCode(activity, "s3", "r3", "Rogue")
        idleUntil { BackendStandIn.roles.keys.containsAll(listOf("r1", "r2", "r3")) && sent("sdkInit/enterServerV2").size == 2 }

        // add_server and the stage 2 request both store r1 and r2; which lands last varies, so read the stage request.
        assertEquals("5", sent("sdkInit/enterServerV2").first()["roleLevel"])
        assertEquals(listOf("s1", "s2"), sent("sdkInit/enterServerV2").map { it["serverId"] })
        assertEquals("s3", sent("create_character").single()["gameServerId"])
        assertEquals(listOf("s1", "s2"), sent("add_server").map { it["gameServerId"] })
    }

    @Test
    fun trackedEventMatchingAServerTriggerOpensItsPopup() {
        val id = BackendStandIn.addTrigger(2, "level_up", "10", "sdkPopup")
        reportServer("s1", "r1", "level_up")

        sdk.sqSDKTrackGameEvent("", "level_up", "9")
        sdk.sqSDKTrackGameEvent("", "other_event", "10")
        sdk.sqSDKTrackGameEvent("", "level_up", "10")
        idleUntil { tracked("preload_window").isNotEmpty() }

        // Only the matching name and value go to the server check, and its popup is loaded.
        assertEquals(listOf("10"), sent("sdkInit/checkTcaV2").map { it["eventValue"] })
        assertEquals(id.toString(), sent("sdkInit/checkTcaV2").single()["tcaActionIdList"])
        assertTrue(tracked("preload_window").single().contains("popupTcaActionId=$id"))
    }

    // A purchase the popup page starts pays in the store (the stand-in answers unpaid) and answers the page's callback.
    @Test
    fun aPopupPagesPurchaseAnswersThePageWithTheStoresResult() {
        // Popup 2: an earlier test's popup 1 may have taken its tagged page out of the WebView pool.
        BackendStandIn.addTrigger(2, "level_up", "99", "sdkPopup")
        val id = BackendStandIn.addTrigger(2, "level_up", "10", "sdkPopup")
        reportServer("s1", "r1", "level_up")
        sdk.sqSDKTrackGameEvent("", "level_up", "10")
        idleUntil { tracked("preload_window").isNotEmpty() }
        val page = WebViewPool.getInstance().getTaggedWebView("TAG_POPUP_WBVIEW_$id")!!
        val bridge = shadowOf(page).getJavascriptInterface("sdkCtrl")

        PageScript.call(bridge, "startInAppPurchase", JSONObject().put("productId", "gem100").put("cpProductId", "cp-gem100")
            .put("activityId", "a1").put("tcaActionId", id.toString()).put("callback", "onPaid").toString())
        idleUntil { shadowOf(page).lastEvaluatedJavascript?.contains("onPaid") == true }

        assertTrue(shadowOf(page).lastEvaluatedJavascript.startsWith("onPaid(") && shadowOf(page).lastEvaluatedJavascript.contains("\"result\":\"0\""))
    }

    @Test
    fun emptyTriggerValueMatchesAnyValueAndTheDailyCapStopsThePopup() {
        BackendStandIn.addTrigger(2, "shop_open", "", "sdkPopup")
        BackendStandIn.popupMaxTimesInDay = 0
        reportServer("s1", "r1", "shop_open")

        sdk.sqSDKTrackGameEvent("", "shop_open", "anything")
        idleUntil { logged("GlobalTCACoreMgrV2", "onExecuteFailed").isNotEmpty() }

        assertEquals("anything", sent("sdkInit/checkTcaV2").single()["eventValue"])
        assertTrue(tracked("preload_window").isEmpty())
    }

    @Test
    fun yesterdaysFullDailyCapLetsTodaysPopupThrough() {
        BackendStandIn.addTrigger(2, "shop_open", "", "sdkPopup")
        BackendStandIn.popupMaxTimesInDay = 1
        reportServer("s1", "r1", "shop_open")
        // The cap was reached yesterday and the game kept running past midnight.
        PopupPrefs("RIVERSDK_POPUP_SP_STORAGE").apply {
            setLastPopupTime(activity, System.currentTimeMillis() - 86_400_000L)
            setWindowShowNumInDay(activity, 1)
        }

        sdk.sqSDKTrackGameEvent("", "shop_open", "x")
        idleUntil { tracked("preload_window").isNotEmpty() || logged("GlobalTCACoreMgrV2", "onExecuteFailed").isNotEmpty() }

        assertTrue(tracked("preload_window").isNotEmpty())
    }

    // Entering through a deep link sends it with the role; the server's popup for it loads for the stage's end with
    // the link's id, and a page that never reports loaded is given up after its loading time.
    @Test
    fun deepLinkPopupFromTheServerLoadsWithTheLinksId() {
        // A logged-in player in a server.
        UserInformation.getInstance().userId = "u1"
        reportServer("s1", "r1")
        BackendStandIn.received.clear()
        val from = ShadowLog.getLogs().size
        val tracked = { ShadowLog.getLogs().drop(from).filter { it.tag == "RiverSDK/RiverDataMonitor" }.map { it.msg } }
        sdk.onNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open?deep_link_data=d2&deep_link_sign=s2")))
        idleUntil { tracked().any { it.contains("name=show_failed") } }

        assertEquals("d2", sent("sdkInit/enterServerV2").single()["deepLinkData"])
        val preload = tracked().indexOfFirst { it.contains("name=preload_window") && it.contains("popupTcaActionId=900") }
        assertTrue(tracked()[preload].contains("popupEvent=finish_add_server") && tracked()[preload].contains("deepLinkId=d2"))
        assertTrue(tracked().drop(preload).any { it.contains("name=show_failed") && it.contains("errorCode=-98") })
    }

    @Test
    fun buttonListFromTheBackendReachesTheGameButtonCallback() {
        BackendStandIn.addButton("https://gabres.static-one.example/shop")
        reportServer("s1", "r1")
        var code: Int? = null
        var list: String? = null
        // An answer of an earlier test's stage 2 may still land: ask until this test's button list is stored.
        idleUntil {
            sdk.sqSDKGetButtonList(activity, callback { c, p -> code = c; list = p?.get("list") })
            list?.contains("/shop?") == true
        }

        assertEquals(1, code)
        assertTrue(list!!.contains("https://gabres.static-one.example/shop?cfriversdkbiz=gameButton&sdkBizReportParam="))
        assertFalse(list!!.isEmpty())
    }

    private fun showScoreDialog(): PopupScoreDialog {
        BackendStandIn.addTrigger(2, "stage_clear", "3", "popupScore")
        reportServer("s1", "r1", "stage_clear")

        sdk.sqSDKTrackGameEvent("", "stage_clear", "3")
        idleUntil { ShadowDialog.getLatestDialog() is PopupScoreDialog }
        val dialog = ShadowDialog.getLatestDialog() as PopupScoreDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    @Test
    fun ratingTriggerOpensTheScoreDialogAndAGoodScoreGoesToTheStore() {
        val dialog = showScoreDialog()
        // With no star tapped the score is 5, above the good score: confirm takes the store path.
        dialog.findViewById<View>(ResourceUtils.getResourceId(activity, "btn_dialog_confirm")).performClick()

        assertFalse(dialog.isShowing)
        assertTrue(logged("RiverDataMonitor", "button=store").single().contains("tcaActionId=1"))
    }

    @Test
    fun aStoreTypeRatingThatEndsAtOnceLeavesTheNextScoreDialogFree() {
        val store = BackendStandIn.addTrigger(2, "boss_win", "2", "popupScore")
        BackendStandIn.popupScoreTypes[store] = "2"
        BackendStandIn.addTrigger(2, "stage_clear", "3", "popupScore")
        reportServer("s1", "r1", "stage_clear")
        sdk.sqSDKTrackGameEvent("", "boss_win", "2")
        idleUntil { finished("popupScore", "boss_win") }

        sdk.sqSDKTrackGameEvent("", "stage_clear", "3")
        idleUntil { ShadowDialog.getLatestDialog() is PopupScoreDialog }
        val dialog = ShadowDialog.getLatestDialog() as PopupScoreDialog
        assertTrue(dialog.isShowing)
        // Closing it ends its chain, so the next test's rating may show.
        dialog.findViewById<View>(ResourceUtils.getResourceId(activity, "btn_dialog_confirm")).performClick()
    }

    @Test
    fun aLowScoreOpensTheFeedbackFormWhichReportsTheTypedFeedback() {
        val dialog = showScoreDialog()
        // One star, below the good score of 4: confirm takes the feedback path.
        dialog.findViewById<View>(ResourceUtils.getResourceId(activity, "img_review_star")).performClick()
        dialog.findViewById<View>(ResourceUtils.getResourceId(activity, "btn_dialog_confirm")).performClick()

        val feedback = ShadowDialog.getLatestDialog() as GameFeedbackDialog
        val submit = feedback.findViewById<View>(ResourceUtils.getResourceId(activity, "btn_dialog_confirm"))
        // Nothing typed: the form stays open.
        submit.performClick()
        assertTrue(feedback.isShowing)
        feedback.findViewById<EditText>(ResourceUtils.getResourceId(activity, "et_sdk_feedback_content")).setText("Too hard")
        submit.performClick()

        assertFalse(feedback.isShowing)
        val sent = logged("RiverDataMonitor", "button=submit").single()
        assertTrue(sent.contains("score=1") && sent.contains("feedback=Too hard") && sent.contains("tcaActionId=1"))
        // The thanks dialog follows, with the config's text, and closes by itself.
        val thanks = ShadowDialog.getLatestDialog() as GameFeedbackSucDialog
        assertTrue(thanks.isShowing)
        assertEquals("Thanks", thanks.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_success_tip")).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(thanks.isShowing)
    }

    @Test
    fun createCharacterFailingOnTheNetworkIsTrackedAsFailed() {
        reportServer("s1", "r1")
        BackendStandIn.failing.add("create_character")
        sdk.sqSDKReportCreateCharacterCode(activity, "s9", "r9", "Rogue")
        idleUntil { tracked("create_character_failed").isNotEmpty() }

        assertTrue(BackendStandIn.roles["r9"] == null)
        assertTrue(tracked("create_character_failed").single().contains("code=10001"))
    }

    // The action's task of this trigger ran to its end.
    private fun finished(action: String, event: String) = logged("GlobalTCACoreMgrV2", "onExecuteFinished")
        .any { it.contains("tcaAction=$action, ") && it.contains("eventName=$event, ") }

    /** Stage 1 is asked at init: the game starts the SDK again once the stand-in holds this test's stage 1 trigger. */
    private fun initWithTrigger(event: String, action: String): Int {
        val id = BackendStandIn.addTrigger(1, event, "1", action)
        val from = ShadowLog.getLogs().size
        sdk.sqSDKInit(activity, callback { _, _ -> })
        // The stage's actions are set up after the answer that has this trigger.
        idleUntil {
            val lines = ShadowLog.getLogs().drop(from).map { it.msg }
            val answer = lines.indexOfFirst { it.contains("tcaData:") && it.contains("\"eventName\":\"$event\"") }
            answer >= 0 && lines.drop(answer).any { it.contains("initActionInMainThread curr stage:1") }
        }
        return id
    }

    @Test
    fun appScoreTriggerAsksTheStoreForItsReviewAndOpensTheStorePageWhenThatFails() {
        BackendStandIn.addTrigger(2, "boss_win", "1", "appScore")
        reportServer("s1", "r1", "boss_win")
        sdk.sqSDKTrackGameEvent("", "boss_win", "1")
        var store: Intent? = null
        idleUntil {
            store = store ?: generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.dataString != null }
            store != null
        }

        // Robolectric has no Play Store: the review library answers with an error and the store's page opens.
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", store?.dataString)
        assertTrue(finished("appScore", "boss_win"))
    }

    @Test
    fun refreshTriggerGetsTheFloatMenuWithTheRoleReport() {
        BackendStandIn.addTrigger(2, "menu_open", "1", "refreshRiverSdk")
        reportServer("s1", "r1", "menu_open")
        sdk.sqSDKTrackGameEvent("", "menu_open", "1")
        idleUntil { finished("refreshRiverSdk", "menu_open") }

        assertEquals("1", com.lanrato.riversdk.floatview.FloatViewManager.getFunctionInfo()?.sdk_state)
        assertTrue(finished("refreshRiverSdk", "menu_open"))
    }

    @Test
    fun openRuleTriggerStoresThePrivacyRuleOfTheInitReply() {
        BackendStandIn.privacyRules = listOf("https://gabres.static-one.example/rules/minor.html")
        initWithTrigger("rule_open", "openRule")
        sdk.sqSDKTrackGameEvent("", "rule_open", "1")
        idleUntil { finished("openRule", "rule_open") }

        assertEquals(1, GlobalLoginDao.getShowPrivacySwitch(activity))
        assertEquals("https://gabres.static-one.example/rules/minor.html",
            org.json.JSONArray(GlobalLoginDao.getShowPrivacyConfig(activity)).getJSONObject(0).getString("protocolUrl"))
        assertTrue(finished("openRule", "rule_open"))
    }

    @Test
    fun uploadLogTriggerUploadsAWorkOrderLog() {
        val id = initWithTrigger("log_send", "uploadLog")
        sdk.sqSDKTrackGameEvent("", "log_send", "1")
        idleUntil { BackendStandIn.workOrderLogs.any { it["uploadId"] == "log_send" } }

        // The work order names the action and the event's value.
        val order = BackendStandIn.workOrderLogs.single { it["uploadId"] == "log_send" }
        assertEquals(id.toString(), order["uploadRelateId"])
        assertEquals("1", order["token"])
    }

    @Test
    fun gameButtonTriggerUpdatesTheButtonList() {
        BackendStandIn.addTrigger(2, "shop_enter", "1", "gameButton")
        reportServer("s1", "r1", "shop_enter")
        BackendStandIn.addButton("https://gabres.static-one.example/event")
        sdk.sqSDKTrackGameEvent("", "shop_enter", "1")
        idleUntil { logged("GameButtonMgrV2", "setGameBtnConfig from=2").isNotEmpty() }
        var list: String? = null
        sdk.sqSDKGetButtonList(activity, callback { _, p -> list = p?.get("list") })
        idleUntil { list != null }

        assertTrue(list, list!!.contains("https://gabres.static-one.example/event?"))
    }
}
