/*
 * Keeps the SDK's table of API hosts, keyed by host string, and decides which one API URLs use,
 * next to a separate brand host used for exempt paths. init fills the table from the host
 * manager's defaults, replaces it with stored hosts when any exist, then picks a main host and a
 * brand host. Unless the brand host is one of the static hosts, it probes hosts in priority order
 * to set availableHost. Request outcomes passed to recordRequestResult count failures and may
 * switch the host. A server upgrade fetches a new table, retrying on other hosts when it fails,
 * and applyUpgrade stores it, reports it and probes it again. Listeners are told each time these
 * paths change availableHost.
 */
package com.lanrato.riversdk.hostdr;

import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.constants.HostDRListenerSource;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.HostDRService;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.listener.HostChangeListener;
import com.lanrato.riversdk.request.RequestResult;
import com.lanrato.riversdk.checker.HostChecker;
import com.lanrato.riversdk.upgrade.HostUpgrader;
import com.lanrato.riversdk.hostsupport.DomainUtils;
import com.lanrato.riversdk.hostsupport.HostReporter;
import com.lanrato.riversdk.hostsupport.HostStorage;
import com.lanrato.riversdk.utils.StringUtils;
import com.lanrato.riversdk.executor.TaskExecutor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * HostDR管理
 */
public final class HostDRManager implements HostDRService, HostDRListenerSource {

    private static final String TAG = "HostDRManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HostDRManager instance = null;
    /**
     * Host that API URLs are built on; empty means none chosen yet, and getAvailableHost then
     * picks one lazily.
     */
    private volatile String availableHost;
    /**
     * Set in init just before initHosts, so guarded methods called by listeners fired during
     * initHosts already see true; until then those methods return their input or an empty list.
     */
    private volatile boolean initialized;
    private BaseHostManager hostManager;
    /**
     * Either loaded from storage, built as sld + "." + tld in initBrandHost, or replaced by a
     * priority -1 entry from a server upgrade.
     */
    private volatile String brandHost;
    /**
     * Static and shared by all callers; init and applyUpgrade replace its whole content, and scans
     * that pick a replacement host or swap the content hold lock.
     */
    private static final ConcurrentHashMap<String, HostInfo> hostInfos = new ConcurrentHashMap<>(4);
    /**
     * Only ever set to true in the shown code, by initBrandHost; once set, probing, failure
     * recording and upgrade-driven host switching are all skipped.
     */
    private volatile boolean useStaticHost;

    /**
     * Filled only by hostManager.registerHosts in init; later it is only read, by the contains
     * check in initBrandHost.
     */
    private static final Set<String> staticHosts = new HashSet<>(4);

    private final HostChecker hostChecker = new HostChecker();
    private final HostUpgrader hostUpgrader = new HostUpgrader();
    private final HostStorage hostStorage = new HostStorage();
    private ExecutorService executor;
    /**
     * Copy-on-write, so notifyHostChanged can iterate while listeners are being added or removed
     * from other threads.
     */
    private static final Set<HostChangeListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Guards multi-step work on hostInfos and the lazy first choice of availableHost; single reads
     * and writes of the volatile fields happen outside it.
     */
    private static final Object lock = new Object();

    private HostDRManager() {
    }

    public static HostDRManager getInstance() {
        if (instance == null) {
            synchronized (HostDRManager.class) {
                if (instance == null) {
                    instance = new HostDRManager();
                }
            }
        }
        return instance;
    }

    private boolean isHostAvailable(String host) {
        return hostChecker.isAvailable(host);
    }

    /**
     * 加载品牌相关设置，并初始化品牌Host
     */
    private void loadBrandSettings() {
        // initBrandHost rebuilds brandHost only when it is empty, but it always re-runs the
        // static-host check, so this call can also switch to static mode.
        Context context = RiverSDKApplicationProxy.getContext();
        String brandSLD = SDKInformation.getInstance().getRiverSDKSettings(context).getBrandSLD();
        String brandTLD = SDKInformation.getInstance().getRiverSDKSettings(context).getBrandTLD();
        initBrandHost(brandSLD, brandTLD);
    }

    /**
     * Starts an upgrade chain on the current host; the first call may trigger the lazy host choice
     * in getAvailableHost.
     */
    public void upgradeServerHost() {
        //使用当前可用Host请求服务器升级Host列表
        requestServerUpgrade(getAvailableHost());
    }

    /**
     * 请求升级接口失败后，切换Host并重试
     *
     * @param preHost 前一次请求升级接口中使用的Host sld
     */
    private void retryServerUpgrade(String preHost) {

        // Prefers availableHost when it differs from the host that just failed, because
        // recordRequestResult or a probe may already have moved it elsewhere.
        if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(preHost)) {
            LogHelper.i(TAG, "retryRequestServerUpgrade, switch and retry, availableHost:" + availableHost);
            requestServerUpgrade(availableHost);
            return;
        }

        String retryHost = null;
        HostInfo retryHostInfo = null;

        // Takes the first qualifying entry in map iteration order, not in priority order;
        // eligibility also depends on the upgrade status that markHostUpgradeStatus records on
        // each HostInfo.
        synchronized (lock) {
            for (Map.Entry<String, HostInfo> entry : hostInfos.entrySet()) {
                String tempHostKey = entry.getKey();
                HostInfo tempHostInfo = entry.getValue();

                if (!tempHostKey.equals(preHost) && tempHostInfo != null &&
                        tempHostInfo.isAvailable() && tempHostInfo.canUseHostUpgrae()) {
                    retryHost = tempHostKey;
                    retryHostInfo = tempHostInfo;
                    break;
                }
            }
        }

        // With nothing eligible the chain ends here, and the host list keeps its current content.
        if (retryHost == null || retryHostInfo == null) {
            LogHelper.i(TAG, "retryRequestServerUpgrade, no suitable host found for retry");
            return;
        }

        LogHelper.i(TAG, "retryRequestServerUpgrade, switch and retry, host:" + retryHostInfo.getHost());
        requestServerUpgrade(retryHost);
    }

    /**
     * 获取当前可用的API Host
     *
     * @return 可用的SLD
     */
    public String getAvailableHost() {

        // Reads the volatile field once, so the fast path returns a single consistent value
        // without locking.
        String host = this.availableHost;
        if (StringUtils.isEmpty(host)) {
            synchronized (lock) {
                //双重校验
                if (StringUtils.isEmpty(this.availableHost)) {
                    LogHelper.i(TAG, "getSLD, choose availableHost.");

                    // Picks the main host first; loadBrandSettings may then overwrite it with the
                    // brand host when that host is static.
                    availableHost = pickMainHost(hostInfos.values());
                    //确保品牌相关配置已初始化
                    loadBrandSettings();

                    if (!useStaticHost) {
                        // When called on the main thread the probe runs on the executor, so the
                        // value returned below is the preliminary pick; on any other thread the
                        // probe finishes first and its result is returned.
                        chooseAvailableHost(hostInfos, false);
                    }
                    return availableHost;
                }
                return this.availableHost;
            }
        }
        return host;
    }

    private void initHosts(String brandSLD, String brandTLD) {

        // The order matters: main host first, then the brand host may override it in static mode,
        // and only then is probing decided, with reporting enabled.
        availableHost = pickMainHost(hostInfos.values());
        //初始化品牌Host，品牌Host在静态Host列表中时使用静态Host
        initBrandHost(brandSLD, brandTLD);

        if (!useStaticHost) {
            //检测可用Host，该方法会更新 availableHost
            chooseAvailableHost(hostInfos, true);
        } else {
            //如果使用的是静态配置的HOSTS，则在此处触发更新通知
            notifyHostChanged(availableHost);
        }
    }

    /**
     * Created lazily from the shared TaskExecutor service on first use.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = TaskExecutor.getInstance().getExecutorService();
        }
        return executor;
    }

    public void init(BaseHostManager hostManager, String brandSLD, String brandTLD) {
        // registerHosts seeds hostInfos and staticHosts with defaults; a non-empty stored map then
        // replaces only hostInfos, while staticHosts keeps the registered values.
        this.hostManager = hostManager;
        // 使用默认host初始化
        hostManager.registerHosts(hostInfos, staticHosts);

        //加载本地存储的HOST数据
        Map<String, HostInfo> hosts = hostStorage.loadApiHosts();
        if (hosts != null && hosts.size() > 0) {
            LogHelper.i(TAG, "init, use storage api hosts.");
            LogHelper.i(TAG, "storage api hosts:" + hosts.size());
            hostInfos.clear();
            hostInfos.putAll(hosts);
        }
        initialized = true;
        initHosts(brandSLD, brandTLD);
    }

    /**
     * 请求服务器升级Host列表
     *
     * @param host Host Key
     */
    private void requestServerUpgrade(final String host) {
        // Runs the upgrade request on the given host key; the failure path marks that host and may
        // start another attempt through retryServerUpgrade, and the success path hands the JSON to
        // upgradeHosts, which parses it on the executor.
        hostManager.upgradeHost(host, new ResultCallback<JSONObject>() {

            @Override
            public void callbackError(String error) {
                //标记更新失败
                markHostUpgradeStatus(host, false);
                // 支持切换Host并重试
                retryServerUpgrade(host);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {

                // 标记更新成功
                markHostUpgradeStatus(host, true);

                // 更新Host列表
                upgradeHosts(jsonObject);

            }
        });
    }

    /**
     * Host切换逻辑：
     * 1.请求失败的Host仍可用时继续使用该Host
     * 2.否则优先使用当前的可用Host，再在其他可用Host中查找
     * 3.未找到时，继续使用请求失败的Host
     *
     * @param host 请求失败的Host
     */
    private String switchHostIfNeed(String host) {

        // Increments the failure count first; whether the host stays usable is decided by
        // HostInfo.isAvailable after that increment.
        LogHelper.i(TAG, "switchHostIfNeed, failedHost:" + host);
        String newHost = null;
        HostInfo hostInfo = hostInfos.get(host);
        if (hostInfo != null) {
            hostInfo.incrementFailedTimes();
            LogHelper.i(TAG, "switchHostIfNeed, failedTime:" + hostInfo.getFailedTimes());
            if (hostInfo.isAvailable()) {
                return host;
            } else {
                //当前可用Host不是失败的Host时，继续使用当前可用Host
                if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(host)) {
                    LogHelper.i(TAG, "switchHostIfNeed, use current availableHost.");
                    return availableHost;
                }
                LogHelper.i(TAG, "switchHostIfNeed, switch next.");
                // Scans under lock, takes the first other host that is still available, promotes
                // it to MAIN_PRIORITY, demotes the failed host to priority 6 and persists the
                // table before breaking out.
                synchronized (lock) {
                    Set<String> keySet = ((AbstractMap<String, HostInfo>) hostInfos).keySet();
                    for (String key : keySet) {
                        HostInfo temp = hostInfos.get(key);
                        if (!key.equals(host) && temp != null && temp.isAvailable()) {
                            newHost = key;
                            LogHelper.i(TAG, "switchHostIfNeed, switch next success, new host:" + temp.getHost());
                            temp.setHostPriority(HostInfo.MAIN_PRIORITY);
                            hostInfo.setHostPriority(6);

                            // 更新Host列表
                            hostStorage.saveApiHosts(hostInfos.values());
                            break;
                        }
                    }
                }
                // Reporting and listener notification happen outside the lock, and only when a
                // replacement was actually found.
                if (newHost != null) {
                    // 记录转换时的错误日志
                    HostReporter.reportHostSwitch(newHost, host, hostInfo.getFailedTimes());
                    notifyHostChanged(newHost);
                }
            }
        } else {
            // Reached for keys missing from the table, for example a host dropped by an upgrade;
            // the caller then keeps the same host.
            LogHelper.w(TAG, "switchHostIfNeed, no available new host.");
        }
        return newHost != null ? newHost : host;
    }

    /**
     * Hosts the network diagnosis checks: the API hosts.
     */
    public List<String> getDiagnoseDomains() {
        return getApiHosts();
    }

    /**
     * 获取API域名列表
     *
     * @return ApiHosts列表，每个Api由Host组成
     */
    public List<String> getApiHosts() {

        // Each non-empty domain prefix is joined to the current host, for example prefix api and
        // host example.com give api.example.com.
        List<String> apis = new ArrayList<>();
        if (!initialized) {
            return apis;
        }
        String host = getAvailableHost();
        for (String hs : hostManager.getDomains()) {
            if (StringUtils.isNotEmpty(hs)) {
                apis.add(hs + "." + host);
            }
        }
        return apis;
    }

    @Override
    public String replaceWithBrandHost(String url) {
        if (!initialized) {
            return url;
        }
        // Unparseable or host-less URLs pass through unchanged.
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return url;
        }
        String availableSld = DomainUtils.getSld(uri.getHost());
        // Removes "." + sld from the host; for instance, if getSld returns example.com for
        // pay.example.com, topDomain becomes pay, which is mapped to a domain function for the
        // exemption check.
        String topDomain = uri.getHost().replace("." + availableSld, "");
        String path = uri.getPath();
        if (hostManager.isExemptPath(hostManager.getDomainFunction(topDomain), path)) {
            //replace with origin brand sld
            if (!availableSld.equals(uri.getHost()) && !availableSld.equals(brandHost)) {
                LogHelper.i(TAG, "replaceWebLink2BrandHost sld:" + availableSld + " brandSld:" + brandHost);

                url = url.replaceFirst(availableSld, brandHost);
                LogHelper.i(TAG, "replaceWebLink2BrandHost replace url:" + url);
            }
        }
        return url;
    }

    /**
     * 获取主SLD
     *
     * @param hostInfos hostInfos
     * @return 主SLD
     */
    private String pickMainHost(Collection<HostInfo> hostInfos) {

        // The first HostInfo flagged as main, in collection iteration order, wins; an empty table
        // or a table with no main flag falls back to the manager's default host.
        if (hostInfos == null || hostInfos.size() == 0) {
            LogHelper.i(TAG, "getMainHost, API_HOSTS is empty, return default host.");
            return hostManager.getDefaultHost();
        }
        for (HostInfo hostInfo : hostInfos) {
            if (hostInfo.isMainHost()) {
                LogHelper.i(TAG, "getMainHost, return setting main host.");
                return hostInfo.getHost();
            }
        }
        LogHelper.i(TAG, "getMainHost, not found setting main host, return default.");
        return hostManager.getDefaultHost();
    }

    @Override
    public void addListener(HostChangeListener hostChangeListener) {
        // Null is ignored, and the set drops duplicate registrations.
        if (hostChangeListener != null) {
            listeners.add(hostChangeListener);
        }
    }

    @Override
    public void removeListener(HostChangeListener hostChangeListener) {
        if (hostChangeListener != null) {
            listeners.remove(hostChangeListener);
        }
    }

    /**
     * 初始化品牌Host，优先使用本地存储的品牌Host
     */
    private void initBrandHost(String brandSLD, String brandTLD) {

        // A brand host that is already set is kept, so later calls only repeat the static check
        // below.
        if (StringUtils.isEmpty(brandHost)) {

            String brandSLDStored = hostStorage.loadBrandHost();
            if (StringUtils.isNotEmpty(brandSLDStored)) {
                brandHost = brandSLDStored;
                LogHelper.i(TAG, "initBrandHost, use storage brandHost, host:" + brandHost);
            } else {

                // Each missing part falls back on its own, for example an empty brandSLD with tld
                // "com" gives gameTag + ".com".
                if (StringUtils.isEmpty(brandTLD)) {
                    brandTLD = hostManager.getTopLevelDomain();
                }

                if (StringUtils.isEmpty(brandSLD)) {
                    brandSLD = hostManager.getGameTag();
                }
                brandHost = brandSLD + "." + brandTLD;
                LogHelper.i(TAG, "initBrandHost, use memory brandHost, host:" + brandHost);
            }
        }

        // A brand host listed in staticHosts turns on static mode and forces API traffic onto the
        // brand host.
        if (staticHosts.contains(brandHost)) {
            LogHelper.i(TAG, "initBrandHost, api will use static host, host:" + brandHost);
            useStaticHost = true;
            availableHost = brandHost;
        }
    }

    /**
     * @return 品牌相关WEB域名列表
     */
    public List<String> getWebHosts() {

        // Same construction as getApiHosts, but it uses the manager's fallback domain prefixes.
        List<String> webApis = new ArrayList<>();
        if (!initialized) {
            return webApis;
        }

        String ssl = getAvailableHost();
        for (String hs : hostManager.getFallbackDomains()) {
            if (StringUtils.isNotEmpty(hs)) {
                webApis.add(hs + "." + ssl);
            }
        }

        return webApis;
    }

    /**
     * 检测最优的可用Host
     *
     * @param hostInfoMap 需要检测的Host列表
     * @param report      是否上报检测结果
     */
    private void chooseAvailableHost(final Map<String, HostInfo> hostInfoMap, final boolean report) {

        // An empty or null map leaves availableHost untouched and reports nothing.
        if (hostInfoMap == null || hostInfoMap.size() == 0) {
            return;
        }

        LogHelper.i(TAG, "chooseAvailableHost.");
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {

                String checkBestAvailableHost = chooseAvailableHostSync(hostInfoMap);

                //检测到的Host不同于原来的SLD时更新
                if (StringUtils.isNotEmpty(checkBestAvailableHost) && !checkBestAvailableHost.equals(availableHost)) {
                    availableHost = checkBestAvailableHost;
                    // 更新存储中的hostInfo,确保下次启动时使用上次最新的Host状态
                    hostStorage.saveApiHosts(hostInfoMap.values());
                    //添加Host更新的提示信息
                    notifyHostChanged(availableHost);
                }

                if (report) {
                    HostReporter.reportAvailableHost(checkBestAvailableHost, hostInfoMap.keySet());
                }
            }
        };

        // Probing blocks on network checks, so it is pushed off the main thread; on any other
        // thread it runs inline and the caller waits for it.
        if (TaskExecutor.isMainThread()) {
            getExecutor().execute(checkRunnable);
        } else {
            checkRunnable.run();
        }
    }

    /**
     * 阻塞式同步检测可用Host
     *
     * @param hostInfoMap 检测的Host列表
     * @return 可用的Host
     */
    @WorkerThread
    private String chooseAvailableHostSync(final Map<String, HostInfo> hostInfoMap) {

        // Sorts a copy, so the map itself is not reordered.
        List<HostInfo> hostInfos = new ArrayList<>(hostInfoMap.values());

        //Host优先级从高到低排序
        Collections.sort(hostInfos, new Comparator<HostInfo>() {
            @Override
            public int compare(HostInfo pre, HostInfo after) {
                // Subtraction sorts in descending order, for example priorities 1, 3 and 2 are
                // probed in the order 3, 2, 1.
                return after.getHostPriority() - pre.getHostPriority();
            }
        });

        String newHost = null;
        HostInfo mainHost = null;
        for (HostInfo h : hostInfos) {
            LogHelper.i(TAG, "chooseAvailableHostSync, h:" + h.toString());
            if (h.isMainHost()) {
                mainHost = h;
            }

            if (isHostAvailable("www." + h.getHost())) {
                h.resetFailedTimes();
                newHost = h.getHost();
                break;
            } else {
                h.incrementFailedTimes();
            }
        }
        if (StringUtils.isNotEmpty(newHost)) {
            LogHelper.i(TAG, "chooseAvailableHostSync, found available host:" + newHost);
        } else {
            // The loop only breaks on success, so reaching here means every host was visited, and
            // mainHost is the last main-flagged host in sorted order.
            if (mainHost != null) {
                mainHost.resetFailedTimes();
                newHost = mainHost.getHost();
                LogHelper.i(TAG, "chooseAvailableHostSync, no available host, use main host:" + newHost);
            } else {
                // With no main host in the table, the default host is returned and, if it has an
                // entry, that entry is promoted to MAIN_PRIORITY with its failures cleared;
                // availableHost itself is set by the caller.
                newHost = hostManager.getDefaultHost();
                LogHelper.i(TAG, "chooseAvailableHostSync, no available host and main host, use default host:" + newHost);
                HostInfo hostInfo = hostInfoMap.get(newHost);
                if (hostInfo != null) {
                    hostInfo.setHostPriority(HostInfo.MAIN_PRIORITY);
                    hostInfo.resetFailedTimes();
                }
            }
        }
        return newHost;
    }

    /**
     * 标识Host的更新状态
     *
     * @param sld           Host Key
     * @param upgradeStatus 更新状态，true更新成功，false更新失败
     */
    private void markHostUpgradeStatus(String sld, boolean upgradeStatus) {
        // Keys that are no longer in the table, for example after an upgrade replaced it, are
        // ignored.
        HostInfo hostInfo = hostInfos.get(sld);
        if (hostInfo != null) {
            hostInfo.markHostUpgraeStatus(upgradeStatus);
        }
    }

    /**
     * 获取指定Function对应的URL
     *
     * @param function 指定品牌真实的Function id
     * @return 返回指定的URL
     */
    public String getUrl(int function) {

        String sld;
        if (hostManager.isExemptPath(function, "")) {
            sld = getBrandHost();
        } else {
            sld = getAvailableHost();
        }
        String domain = hostManager.getFunctionName(function);
        return "https://" + domain + "." + sld + "/";
    }

    public String getBrandHost() {

        // Loads the brand settings lazily when the brand host has not been set yet.
        if (StringUtils.isEmpty(brandHost)) {
            loadBrandSettings();
        }
        return brandHost;
    }

    /**
     * 获取指定Function对应的URL
     *
     * @param function 指定品牌真实的Function id
     * @param path     自定义Path，会追加到URL之后
     * @return 返回指定的URL
     */
    public String getUrlWithPath(int function, String path) {

        String sld;
        if (hostManager.isExemptPath(function, path)) {
            sld = getBrandHost();
            LogHelper.i(TAG, "getURL, domainFunction:" + function + " path:" + path + " return brand host, sld:" + sld);
        } else {
            sld = getAvailableHost();
            LogHelper.i(TAG, "getURL, domainFunction:" + function + " path:" + path + " return api host, sld:" + sld);
        }

        String domain = hostManager.getFunctionName(function);
        String tld = "https://" + domain + "." + sld + "/";

        return tld + path;
    }

    /**
     * @param domainFunction 指定品牌真实的Function id
     * @return 返回指定SLD和Function的URL
     */
    public String buildUrl(String sld, int domainFunction, String path) {
        // Does no exemption check and no host selection; the caller supplies the host to use.
        String domain = hostManager.getFunctionName(domainFunction);
        String tld = "https://" + domain + "." + sld + "/";

        return tld + path;
    }

    /**
     * 升级Host列表
     *
     * @param source 更新Host传递的数据
     */
    public <T> void upgradeHosts(final T source) {

        // Ignored before init and for null input; parsing and everything after it run on the
        // executor.
        if (!initialized) {
            return;
        }

        if (source == null) {
            return;
        }

        //在子线程中更新HOST
        Runnable upgradeRunnable = new Runnable() {
            @Override
            public void run() {

                LogHelper.i(TAG, "hostUpgrade.");
                // The manager's sign key is passed to parseHosts along with the raw source.
                List<HostInfo> newHosts = hostUpgrader.parseHosts(source, hostManager.getSignKey());

                if (newHosts != null && newHosts.size() > 0) {
                    LogHelper.i(TAG, "hostUpgrade success.");
                    //处理Host域名和小品牌域名
                    String host = "";
                    Map<String, HostInfo> validHostInfos = new ArrayMap<>();
                    for (HostInfo info : newHosts) {
                        LogHelper.i(TAG, "hostUpgrade new host:" + info.toString());
                        //如果Host解析错误，不记录Host
                        if (!info.isValidHost()) {
                            continue;
                        }

                        //优先级为-1的是品牌Host
                        if (info.getHostPriority() != -1) {
                            // When a host appears more than once, the entry with the higher
                            // priority is kept; on equal priority the first one stays, for example
                            // A at 2 then A at 5 keeps 5.
                            HostInfo oldInfo = validHostInfos.get(info.getHost());
                            if (oldInfo == null) {
                                validHostInfos.put(info.getHost(), info);
                            } else if (info.getHostPriority() > oldInfo.getHostPriority()) {
                                validHostInfos.put(info.getHost(), info);
                            }
                        } else {
                            // When several brand entries arrive, the last one wins.
                            host = info.getHost();
                        }
                    }
                    applyUpgrade(host, validHostInfos);
                }
            }
        };

        getExecutor().execute(upgradeRunnable);
    }

    /**
     * 遍历Host信息，并进行更新
     *
     * @param host      Brand Host
     * @param hostInfos Api Hosts
     */
    private void applyUpgrade(String host, Map<String, HostInfo> hostInfos) {

        //优先更新小品牌的SlD
        if (StringUtils.isNotEmpty(host) && !host.equals(brandHost)) {
            LogHelper.i(TAG, "upgradeHost, success, new brand host:" + host);
            brandHost = host;
            // 更新小品牌SLD
            hostStorage.saveBrandHost(host);
            // 上传新Domain
            HostReporter.reportHostUpgrade(-1, host);
            //重新加载品牌设置
            loadBrandSettings();
        }

        // The parameter shadows the static table; an empty map leaves the current API hosts as
        // they are.
        if (hostInfos == null || hostInfos.size() <= 0) {
            return;
        }

        LogHelper.i(TAG, "upgradeHost success, upgrade api hosts.");
        LogHelper.i(TAG, "upgradeHost, new api hosts:" + StringUtils.toLogString(hostInfos));

        // 更新Host列表
        hostStorage.saveApiHosts(hostInfos.values());

        //上传Host更新的结果
        for (HostInfo info : hostInfos.values()) {
            HostReporter.reportHostUpgrade(info.getHostPriority(), info.getHost());
        }

        if (!useStaticHost) {
            // Probes the new entries on the current thread before they are swapped into the shared
            // table under lock, so the failure counts and priorities set by the probe are the ones
            // stored.
            String sld = chooseAvailableHostSync(hostInfos);
            synchronized (lock) {
                HostDRManager.hostInfos.clear();
                HostDRManager.hostInfos.putAll(hostInfos);
            }

            if (StringUtils.isNotEmpty(sld) && !sld.equals(availableHost)) {
                availableHost = sld;
                //添加Host更新的提示信息
                notifyHostChanged(availableHost);
            }
        }
    }

    /**
     * 记录请求结果，更新Host可用状态
     *
     * @param requestResult 请求结果
     */
    public void recordRequestResult(RequestResult requestResult) {

        // Ignored before init and in static mode, where the host is fixed.
        if (!initialized) {
            return;
        }

        String host = requestResult.getHost();

        LogHelper.w(TAG, "recordHost sld:" + StringUtils.toLogString(host));
        if (useStaticHost) {
            LogHelper.d(TAG, "recordHost use static host.");
            return;
        }

        // Requests made on the excluded host, or on hosts missing from the table, leave all state
        // unchanged.
        if (host != null && !host.equals(requestResult.getExcludedHost())) {
            HostInfo hostInfo = hostInfos.get(host);
            if (hostInfo == null) {
                return;
            }

            if (requestResult.isSuccess()) {
                LogHelper.i(TAG, "recordHost, " + host + " request success, reset faildTimes.");
                //单次请求成功，重置失败次数
                hostInfo.resetFailedTimes();
            } else {
                //当前host请求失败，按需切换Host
                availableHost = switchHostIfNeed(host);
            }
        }
    }

    /**
     * Listeners are called in insertion order on whatever thread triggered the change: the
     * executor, a probe thread, or the caller of init or recordRequestResult.
     */
    private void notifyHostChanged(String mainSld) {
        for (HostChangeListener listener : listeners) {
            listener.onHostChanged(mainSld);
        }
    }
}
