package com.lanrato.riversdk.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

/**
 * Stands in for the SDK's backend (gpassport, gstore, geventsapi, gcollect, gcollectdata, metadata,
 * gabres under the brand host), which is not to be had. A local HTTPS server on the loopback
 * address; the run maps the brand's host names here with stubs/backend/hosts and trusts
 * stubs/backend/truststore.p12. It answers from what was sent to it: accounts registered,
 * codes sent, orders submitted, bindings and reports are kept in memory. Replies carry
 * result (1 ok, 0 refused), msg and data, as the SDK's parsers read them; unknown paths get 404.
 */
object BackendStandIn {

    /** Form or query parameters of every request, in arrival order, by path. */
    val received = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    /** Verification codes sent, by email or by area code + phone. */
    val codesSent = ConcurrentHashMap<String, String>()

    private class Account(val uid: String, val loginName: String, val password: String?) {
        var token: String = ""
        val bound = HashSet<String>()
    }

    private val accounts = ConcurrentHashMap<String, Account>()
    private val orders = ConcurrentHashMap<String, Map<String, String>>()
    private var server: HttpsServer? = null

    private val reportPaths = setOf(
        "sdkInit", "sdkInit/checkTca", "sdkInit/checkTcaV2", "sdkInit/enterServer", "sdkInit/enterServerV2",
        "startup_login_cv", "create_character", "add_server", "hardware/report",
        "offline/upload", "td/upload", "dm/fp", "dm/rs", "ps.gif", "game_message/open_times",
        "game_message/collect_token"
    )

    /** Starts the server once per class loader, on the address the brand hosts resolve to and riversdk.backend.port (443, the port the SDK's URLs use). */
    @JvmStatic
    @Synchronized
    fun start() {
        if (server != null) {
            return
        }
        val dir = File(System.getProperty("riversdk.backend.dir", "stubs/backend"))
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(dir, "server.p12").inputStream().use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        val port = Integer.getInteger("riversdk.backend.port", 443)
        val https = HttpsServer.create(InetSocketAddress(InetAddress.getByName("gpassport.static-one.example"), port), 16)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        https.start()
        server = https
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val query = exchange.requestURI.rawQuery ?: ""
        val wire = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        wireBodies.add(path to wire)
        val aesKey = exchange.requestHeaders.getFirst("X-Encrypt-Key")?.let { rsaDecrypt(it) }
        val body = if (aesKey == null) wire else gcm(Cipher.DECRYPT_MODE, parseForm(wire)["encData"].orEmpty(), aesKey)
        val params = parseForm(if (exchange.requestMethod == "GET") query else body)
        if (dropped(path, exchange)) return
        received.add(path to params)
        webLoginPage(path, params)?.let {
            exchange.responseHeaders.add("Location", it)
            exchange.sendResponseHeaders(302, -1)
            return
        }
        val reply = tcaReply(path, params) ?: RemoteConfigStandIn.reply(path) ?: dispatch(path, params)
        val text = reply?.toString() ?: ""
        val bytes = (if (aesKey == null || reply == null) text else gcm(Cipher.ENCRYPT_MODE, text, aesKey)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) {
            exchange.responseBody.write(bytes)
        }
    }

    private fun dispatch(path: String, p: Map<String, String>): JSONObject? = network(path, p) ?: loginChecks(path, p) ?: when {
        path == "register/sdk_register" -> register(p["loginName"].orEmpty(), p["loginPwd"].orEmpty())
        path == "login/sdk_login" -> {
            val account = accounts[p["loginName"].orEmpty()]
            if (account != null && account.password == p["loginPwd"]) login(account, false)
            else refused("Wrong account or password")
        }
        path == "auto_login_v2/sdk_login" -> {
            val id = p["autoLoginId"].orEmpty()
            if (id.isEmpty()) refused("Missing autoLoginId")
            else accounts[id]?.let { login(it, false) } ?: login(newAccount(id, null), true)
        }
        // Guest login: the device's loginId (its gpid) makes a guest account once, then finds it.
        path == "direct_login" -> {
            val id = p["loginId"].orEmpty()
            if (id.isEmpty()) refused("Missing loginId")
            else if (p["sign"] != md5(id + p["gameCode"].orEmpty() + p["timeStamp"].orEmpty() + gameSecretKey)) refused("Sign error")
            else accounts[id]?.let { login(it, false) } ?: login(newAccount(id, null), true)
        }
        path == "email_login/send_ebl" -> sendCode(p["email"].orEmpty())
        path == "phone_login/send_ebl" -> sendCode(p["phoneCode"].orEmpty() + p["phone"].orEmpty())
        // Phone-login entrance check: whether the game's players may log in by phone.
        path == "sdk/phone_login/check" -> ok(JSONObject().put("is_allow_phone_login", phoneLoginAllowed))
            .apply { if (phoneLoginAllowed == null) put("data", JSONObject.NULL) }
        path == "email_login/sdk_login" -> codeLogin(p["email"].orEmpty(), p["code"])
        path == "phone_login/sdk_login" -> codeLogin(p["phoneCode"].orEmpty() + p["phone"].orEmpty(), p["code"])
        path == "google/sdk_login" || path == "google/sdk_bind" -> google(path, p)
        path.endsWith("/sdk_bind") || path.endsWith("/sdk_unbind") -> bind(path, p)
        path.endsWith("/submit") || path.endsWith("/submitAsync") || path.endsWith("/submit_popup") -> {
            // An order the SDK numbered itself (async store orders) keeps the SDK's number.
            val orderId = p["sdkOrderId"].orEmpty().ifEmpty { "SO" + UUID.randomUUID().toString().replace("-", "").take(16) }
            orders[orderId] = p
            ok(JSONObject().put("orderId", orderId))
        }
        path.endsWith("/callback") || path.endsWith("/callbackAsync") || path.endsWith("/callback_v5") -> {
            val order = orders.remove(p["orderId"].orEmpty().ifEmpty { p["sdkOrderId"].orEmpty() })
            if (order == null) refused("Unknown order")
            else ok(JSONObject().put("orderId", p["orderId"]).put("productId", order["productId"].orEmpty()))
        }
        path == "isMobileOpen2" -> thirdPaymentStatus(p)
        // The fingerprint the backend now holds for the device: the one just sent.
        path == "dm/fp" -> ok(JSONObject().put("deviceFp", p["deviceFp"].orEmpty()))
        path == "install_info" -> ok(JSONObject(installInfo))
        path in reportPaths -> ok(JSONObject())
        else -> supportAndLatency(path, p)
    }

    /** Whether the phone-login entrance check allows phone login (null: it answers data null); the run sets it. */
    @Volatile
    var phoneLoginAllowed: Boolean? = true

    /** The install's ad-channel (conversion) data that install_info answers, e.g. deep_link_data; the run sets it. */
    @Volatile
    var installInfo: Map<String, String> = emptyMap()

    /** Latency reports received (the data list of each upload, as sent). */
    val latencyReports = CopyOnWriteArrayList<String>()

    /** Work-order log uploads received: the work order's ids, token and log. */
    val workOrderLogs = CopyOnWriteArrayList<Map<String, String>>()

    /**
     * The game's latency upload URL (net_latency/upload), the support work-order log upload and the
     * page the HTTP diagnosis fetches (the site root).
     */
    private fun supportAndLatency(path: String, p: Map<String, String>): JSONObject? = when (path) {
        "net_latency/upload" -> if (p["data"].isNullOrEmpty()) refused("Missing data") else {
            latencyReports.add(p["data"])
            ok(JSONObject())
        }
        "workorder/upload_log" -> if (p["uploadId"].isNullOrEmpty()) refused("Missing uploadId") else {
            workOrderLogs.add(p)
            ok(JSONObject().put("uploadId", p["uploadId"]))
        }
        "" -> ok(JSONObject())
        else -> null
    }

    /** Cloud settings sdk/startup answers with, signed with the game's SECRETKEY (cloudSecretKey). */
    @Volatile
    var cloudSettings: Map<String, String> = emptyMap()

    @Volatile
    var cloudSecretKey: String = ""

    /** The game's SECRETKEY, which the stand-in checks login signs with. */
    @Volatile
    var gameSecretKey: String = ""

    /** Hosts (host to priority, -1 the brand host) sdkInit/reserveDomain answers with, signed with hostSignKey. */
    @Volatile
    var upgradeHosts: List<Pair<String, Int>> = emptyList()

    @Volatile
    var hostSignKey: String = ""

    /** Login names whose sign-in asks for a captcha (error_code -900245) until a ticket in captchaTickets comes along. */
    val captchaAccounts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Tickets the captcha page issued; each is taken once. */
    val captchaTickets: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Cloud settings, host list and the captcha check: signed the way the SDK checks them. */
    private fun network(path: String, p: Map<String, String>): JSONObject? = when (path) {
        "login/sdk_login" -> if (p["loginName"] in captchaAccounts && !captchaTickets.remove(p["tcCaptchaTicket"].orEmpty())) {
            JSONObject().put("result", 0).put("error_code", -900245).put("msg", "Captcha required")
        } else null
        "sdk/startup" -> {
            val text = cloudSettings.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "&" + cloudSecretKey
            ok(JSONObject(cloudSettings).put("_sign", md5(text)))
        }
        "sdkInit/reserveDomain" -> {
            val hosts = org.json.JSONArray(upgradeHosts.map { JSONObject().put("host", it.first).put("priority", it.second) }).toString()
            ok(JSONObject().put("hosts", hosts).put("sign", md5(hosts + hostSignKey)))
        }
        else -> null
    }

    /** Login names (or auto login ids) whose sign-in the server refuses with this error_code; a test marks them. */
    val accountErrors = ConcurrentHashMap<String, Int>()

    /**
     * Refusals that come before a login: an account a test marked (error_code from accountErrors), and a
     * code login with checkIsBind=1 for an address no account uses (-901201 email, -901301 phone), which
     * the SDK answers by offering to create the account; the code stays valid for that second try.
     */
    private fun loginChecks(path: String, p: Map<String, String>): JSONObject? {
        val key = when (path) {
            "login/sdk_login" -> p["loginName"]
            "auto_login_v2/sdk_login" -> p["autoLoginId"]
            "email_login/sdk_login" -> p["email"]
            "phone_login/sdk_login" -> p["phoneCode"].orEmpty() + p["phone"].orEmpty()
            else -> return null
        }.orEmpty()
        accountErrors[key]?.let {
            return JSONObject().put("result", 0).put("error_code", it).put("msg", "Account refused ($it)").put("data", JSONObject())
        }
        if (path.endsWith("_login/sdk_login") && path != "auto_login_v2/sdk_login" && p["checkIsBind"] == "1"
            && !accounts.containsKey(key) && codesSent[key] == p["code"]) {
            val code = if (path.startsWith("email")) -901201 else -901301
            return JSONObject().put("result", 0).put("error_code", code).put("msg", "No account")
        }
        return null
    }

    private fun md5(text: String) = java.security.MessageDigest.getInstance("MD5").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }

    private fun register(loginName: String, password: String): JSONObject {
        if (loginName.isEmpty() || password.isEmpty()) return refused("Missing account or password")
        if (accounts.containsKey(loginName)) return refused("Account already exists")
        return login(newAccount(loginName, password), true)
    }

    private fun sendCode(target: String): JSONObject {
        if (target.isEmpty()) return refused("Missing address")
        codesSent[target] = (100000 + (Math.random() * 900000).toInt()).toString()
        return ok(JSONObject())
    }

    private fun codeLogin(target: String, code: String?): JSONObject {
        if (code == null || codesSent[target] != code) return refused("Wrong verification code")
        codesSent.remove(target)
        return accounts[target]?.let { login(it, false) } ?: login(newAccount(target, null), true)
    }

    private fun bind(path: String, p: Map<String, String>): JSONObject {
        val account = accounts.values.firstOrNull { it.uid == p["uid"] && it.token == p["loginToken"] }
            ?: return refused("Not logged in")
        val platform = path.substringBefore('/')
        if (path.endsWith("/sdk_bind")) account.bound.add(platform) else account.bound.remove(platform)
        return ok(bindInfo(account))
    }

    /**
     * The web login and bind pages (web_facebook, web_twitter): the page signs in with the platform
     * account of the device (its autoLoginId) or binds it to the logged-in account, and redirects to
     * the schemeURL it was given with data, the Base64 of that answer.
     */
    private fun webLoginPage(path: String, p: Map<String, String>): String? {
        if (!path.startsWith("web_") || p["schemeURL"].isNullOrEmpty()) return null
        val platform = path.removePrefix("web_").substringBefore('/')
        val answer = when (path.substringAfter('/')) {
            "sdk_login" -> "$platform:${p["autoLoginId"].orEmpty()}".let { key ->
                accounts[key]?.let { login(it, false) } ?: login(newAccount(key, null), true)
            }
            "sdk_bind" -> bind("$platform/sdk_bind", p)
            else -> return null
        }
        val data = java.util.Base64.getEncoder().encodeToString(answer.toString().toByteArray())
        return p["schemeURL"] + "?data=" + java.net.URLEncoder.encode(data, "UTF-8")
    }

    private val googleBound = ConcurrentHashMap<String, Account>()

    /**
     * Google login and bind from the ID token's account (sub of its payload): a Google account bound
     * to an account logs in to it, another one to its own account.
     */
    private fun google(path: String, p: Map<String, String>): JSONObject {
        val payload = p["idToken"].orEmpty().split('.').getOrNull(1)
            ?.let { runCatching { JSONObject(String(java.util.Base64.getUrlDecoder().decode(it))) }.getOrNull() }
        val sub = payload?.optString("sub").orEmpty()
        if (sub.isEmpty()) return refused("Invalid Google ID token")
        if (path == "google/sdk_bind") {
            val account = accounts.values.firstOrNull { it.uid == p["uid"] && it.token == p["loginToken"] }
            googleBound[sub]?.takeIf { it != account && "google" in it.bound }
                ?.let { return refused("This Google account is bound to another account") }
            account?.let { googleBound[sub] = it }
            return bind(path, p)
        }
        val bound = googleBound[sub]?.takeIf { "google" in it.bound }
        return bound?.let { login(it, false) } ?: accounts["google:$sub"]?.let { login(it, false) }
            ?: login(newAccount("google:$sub", null), true)
    }

    /** The account's bind flags under the keys the SDK's bind parser reads (IS_BIND_GP, ...). */
    private fun bindInfo(account: Account): JSONObject {
        val data = JSONObject().put("UID", account.uid)
        val keys = mapOf("google" to "GP", "facebook" to "FB", "twitter" to "TW", "line" to "LINE", "naver" to "NAVER",
            "hw_login" to "HW", "pgs" to "PGS", "vk" to "VK")
        keys.forEach { (platform, key) -> data.put("IS_BIND_$key", if (platform in account.bound) "1" else "0") }
        return data
    }

    private fun newAccount(key: String, password: String?): Account {
        val account = Account((100000 + accounts.size).toString(), key, password)
        accounts[key] = account
        return account
    }

    /** Agreement pages a login answer asks the player to accept (AGREEMENT_URLS); none when empty. */
    @JvmStatic
    var agreementUrls = listOf<String>()

    private fun login(account: Account, firstPlay: Boolean): JSONObject {
        account.token = UUID.randomUUID().toString().replace("-", "")
        val data = JSONObject()
            .put("UID", account.uid)
            .put("LOGIN_ACCOUNT", account.loginName)
            .put("LOGIN_TOKEN", account.token)
            .put("GAME_TOKEN", account.token)
            .put("TIMESTAMP", (System.currentTimeMillis() / 1000).toString())
            .put("FIRST_PLAY", if (firstPlay) "1" else "0")
        if (agreementUrls.isNotEmpty()) data.put("AGREEMENT_URLS", org.json.JSONArray(agreementUrls).toString())
        return ok(data)
    }

    /** Games (gameId) whose players may pay on the third-party recharge page; the run sets them. */
    val thirdPaymentGames: MutableSet<String> = ConcurrentHashMap.newKeySet()

    // Third-party payment status of the game the purchase was sent for.
    private fun thirdPaymentStatus(p: Map<String, String>): JSONObject =
        if (p["gameId"] in thirdPaymentGames) ok(JSONObject().put("gameId", p["gameId"]))
        else refused("Third-party payment is closed")

    private fun ok(data: JSONObject) = JSONObject().put("result", 1).put("msg", "success").put("data", data)

    private fun refused(msg: String) = JSONObject().put("result", 0).put("msg", msg)

    private fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        val key = it.substringBefore('=')
        val value = it.substringAfter('=', "")
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    // TCA, roles and game buttons: the triggers and buttons a test gives are what the stage
    // replies and the button list answer with; roles reported are kept by roleId.

    private val triggers = CopyOnWriteArrayList<Pair<Int, JSONObject>>()
    private val buttons = CopyOnWriteArrayList<JSONObject>()

    /** Roles reported (enter server, create character), by roleId. */
    val roles = ConcurrentHashMap<String, Map<String, String>>()

    /** Adds a trigger that the stage reply (1 SDK init, 2 enter server) lists; returns its tcaActionId. */
    @JvmStatic
    fun addTrigger(stage: Int, eventName: String, eventValue: String, tcaAction: String): Int {
        val id = triggers.size + 1
        triggers.add(stage to JSONObject().put("tcaActionId", id).put("tcaAction", tcaAction)
            .put("eventName", eventName).put("eventValue", eventValue))
        return id
    }

    /** The deep-link popup: one ad (action 900) for the stage's end, loading within 200 ms. */
    private fun deepLinkPopup(deepLinkId: String): JSONObject {
        val now = System.currentTimeMillis()
        val ad = JSONObject().put("popupId", 900).put("tcaActionId", "900").put("eventName", "finish_add_server")
            .put("deepLinkId", deepLinkId).put("timeout", 200).put("adStartTime", now - 3_600_000).put("adEndTime", now + 86_400_000)
        return JSONObject().put("isTcaMode", true).put("popupLink", "https://gabres.static-one.example/popup")
            .put("adList", org.json.JSONArray().put(ad))
    }

    /** Privacy rule pages the SDK init reply asks the player to agree to (the openRule action's config). */
    @JvmStatic
    var privacyRules = listOf<String>()

    /** popupType of a popupScore trigger, by its tcaActionId: "1" (SDK rating dialog) when not set. */
    val popupScoreTypes = ConcurrentHashMap<Int, String>()

    /** Daily cap the popup config carries for the sdkPopup triggers. */
    @JvmStatic
    var popupMaxTimesInDay = 100

    /** Paths whose requests a test makes fail with a network error (the connection is closed unanswered). */
    val failing = java.util.concurrent.CopyOnWriteArraySet<String>()

    private fun dropped(path: String, exchange: HttpExchange): Boolean {
        if (path !in failing) return false
        exchange.close()
        return true
    }

    // A 1x1 PNG the rating dialog's stars load.
    private const val STAR = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC"

    /** Forgets the triggers, buttons and roles of an earlier test. */
    @JvmStatic
    fun resetTca() {
        failing.clear()
        triggers.clear()
        buttons.clear()
        roles.clear()
        popupScoreTypes.clear()
        popupMaxTimesInDay = 100
        privacyRules = listOf()
    }

    /** Adds a button that the game button list answers with. */
    @JvmStatic
    fun addButton(url: String) {
        val id = buttons.size + 1
        buttons.add(JSONObject().put("id", id).put("gameButtonId", id).put("url", url))
    }

    private fun tcaReply(path: String, p: Map<String, String>): JSONObject? = when (path) {
        "sdkInit", "sdkInit/enterServerV2" -> {
            val stage = if (path == "sdkInit") 1 else 2
            if (stage == 2) roles[p["roleId"].orEmpty()] = p
            val given = triggers.filter { it.first == stage }.map { it.second }
            val tca = JSONObject().put("taList", org.json.JSONArray(given))
            // The openRule action reads its switch and rules from the tca object it is handed last.
            if (stage == 1 && privacyRules.isNotEmpty()) {
                tca.put("PROTOCOL_POPUP_SWITCH", 1).put("PROTOCOL_POPUP", org.json.JSONArray(privacyRules.map {
                    JSONObject().put("isEU", 0).put("isAgreed", 0).put("protocolUrl", it)
                }).toString())
            }
            val data = JSONObject().put("tca", tca)
            if (stage == 2) floatMenu(data)
            // A role that entered through a deep link gets that link's popup.
            p["deepLinkData"]?.takeIf { stage == 2 && it.isNotEmpty() }?.let { data.put("deepLinkPopup", deepLinkPopup(it)) }
            // The popup config lists one ad per sdkPopup trigger, open from an hour ago for a day.
            val ads = given.filter { it.getString("tcaAction") == "sdkPopup" }.map {
                val now = System.currentTimeMillis()
                JSONObject().put("popupId", it.getInt("tcaActionId")).put("eventName", it.getString("eventName"))
                    .put("tcaActionId", it.getInt("tcaActionId").toString())
                    .put("adStartTime", now - 3_600_000).put("adEndTime", now + 86_400_000)
            }
            // Each popupScore trigger gets a rating of its popupType (the SDK dialog unless set), whose good/bad
            // choices split at 4 stars.
            val scores = given.filter { it.getString("tcaAction") == "popupScore" }.map {
                JSONObject().put("popupType", popupScoreTypes[it.getInt("tcaActionId")] ?: "1").put("tcaActionId", it.getInt("tcaActionId").toString())
                    .put("eventName", it.getString("eventName")).put("eventValue", it.getString("eventValue"))
                    .put("goodScore", "4").put("goodInApp", "1").put("goodType", "1").put("badType", "1")
                    .put("showInfo", JSONObject().put("rate_game", "Rate the game").put("maybe_later", "Later")
                        .put("submit_now", "Submit").put("feedback", "Feedback").put("thanks_feedback", "Thanks"))
                    .put("uiConfig", JSONObject().put("theme", "light").put("scoredStarImage", STAR).put("noScoredStarImage", STAR).put("popupBgType", "color").put("popupBgColor", "#FFFFFF")
                        .put("popupTitleColor", "#000000").put("popupContentColor", "#333333")
                        .put("popupPrimaryBtnBgType", "color").put("popupPrimaryBtnBgColor", "#2266FF").put("popupPrimaryBtnColor", "#FFFFFF")
                        .put("popupDefaultBtnBgType", "color").put("popupDefaultBtnBgColor", "#EEEEEE").put("popupDefaultBtnColor", "#000000"))
            }
            if (scores.isNotEmpty()) data.put("popupScore", org.json.JSONArray(scores))
            tcaConfigs(given, data.getJSONObject("tca"))
            if (ads.isNotEmpty()) {
                data.put("sdkPopup", JSONObject().put("isTcaMode", true).put("maxTimesInDay", popupMaxTimesInDay)
                    .put("popupLink", "https://gabres.static-one.example/popup").put("adList", org.json.JSONArray(ads)))
            }
            ok(data)
        }
        "create_character", "add_server" -> {
            roles[p["roleId"].orEmpty()] = p
            ok(JSONObject())
        }
        "sdkInit/checkTcaV2" -> {
            // Every trigger the stand-in was given fires, and stays for later events.
            val known = triggers.map { it.second.getInt("tcaActionId").toString() }.toSet()
            val data = JSONObject()
            p["tcaActionIdList"].orEmpty().split(',').filter { it in known }.forEach {
                data.put(it, JSONObject().put("isTrigger", "true").put("isContinue", "true"))
            }
            ok(data)
        }
        "gameButton/buttonList" -> JSONObject().put("result", 1).put("code", 1).put("msg", "success")
            .put("data", JSONObject().put("list", org.json.JSONArray(buttons)))
        else -> null
    }

    // Payload encryption (cloud securityLevel 2): the SDK sends its AES key RSA-encrypted with the
    // game's RSA_SECRETKEY (stubs/backend/rsa_public.txt) in X-Encrypt-Key and the params as encData,
    // Base64 of iv + AES/GCM text as the native stand-in makes it; the reply goes back the same way.

    /** Request bodies as they came over the wire, by path. */
    val wireBodies = CopyOnWriteArrayList<Pair<String, String>>()

    private fun rsaDecrypt(encryptedKey: String): String {
        val dir = File(System.getProperty("riversdk.backend.dir", "stubs/backend"))
        val der = java.util.Base64.getMimeDecoder().decode(File(dir, "rsa_private.txt").readText().trim())
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, java.security.KeyFactory.getInstance("RSA").generatePrivate(java.security.spec.PKCS8EncodedKeySpec(der)))
        return String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(encryptedKey)), Charsets.UTF_8)
    }

    private fun gcm(mode: Int, text: String, aesKey: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val key = SecretKeySpec(aesKey.toByteArray(Charsets.UTF_8), "AES")
        if (mode == Cipher.ENCRYPT_MODE) {
            val iv = ByteArray(12).also { java.security.SecureRandom().nextBytes(it) }
            cipher.init(mode, key, GCMParameterSpec(128, iv))
            return java.util.Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
        }
        val bytes = java.util.Base64.getMimeDecoder().decode(text)
        cipher.init(mode, key, GCMParameterSpec(128, bytes, 0, 12))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12), Charsets.UTF_8)
    }

    // Float view menu: the items a test gives are the role's function list in the enter-server reply.

    private val menuItems = CopyOnWriteArrayList<JSONObject>()

    /** Adds a menu item; open is "webview" or "browser". */
    @JvmStatic
    fun addMenuItem(name: String, link: String, open: String) {
        menuItems.add(JSONObject().put("FUNCTION_CONFIG_ID", (menuItems.size + 1).toString()).put("FUNCTION_TYPE", "custom")
            .put("FUNCTION_NAME", name).put("FUNCTION_OPEN", open).put("FORWARD_LINK", link).put("HAS_RED_POINT", "0"))
    }

    private fun floatMenu(data: JSONObject) {
        val refresh = data.getJSONObject("tca").getJSONArray("taList").let { list ->
            (0 until list.length()).any { list.getJSONObject(it).getString("tcaAction") == "refreshRiverSdk" }
        }
        if (menuItems.isEmpty() && !refresh) return
        val info = JSONObject().put("sdk_state", "1").put("sdk_icon", "").put("function_lists", org.json.JSONArray(menuItems))
        // The refresh action reads it again from the "tca" object, and that read is the one kept.
        data.getJSONObject("tca").put("riverSdk", JSONObject().put("result", 1).put("code", 1).put("msg", "success").put("data", info))
    }

    /**
     * Configs that actions read from the "tca" object (the last of their stage's reads): for the last appScore
     * trigger its review config (in-app review, the store's page when that fails).
     */
    private fun tcaConfigs(given: List<JSONObject>, tca: JSONObject) {
        given.lastOrNull { it.getString("tcaAction") == "appScore" }?.let {
            tca.put("appScore", JSONObject().put("tcaActionId", it.getInt("tcaActionId").toString()).put("goodInApp", "1")
                .put("eventName", it.getString("eventName")).put("eventValue", it.getString("eventValue")))
        }
    }
}
