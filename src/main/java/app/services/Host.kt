/*
 * Host is the process-wide singleton that sets the application up in two phases and then tracks
 * visibility, screen, orientation and night-mode state. attachApplication runs first: it wires
 * analytics and crash reporting, sets platform flags and, if the float check passes, lets
 * initWithSetup register bridge providers, storage, the locale provider, lifecycle tracking and
 * the screen receiver. The heavier startup is deferred to a single HostLoadTask, created by
 * startLoad (also reached through appReadiness), whose finish runs onLoad to start the models,
 * controllers, background work and advertising. initWithModel must supply model before that load
 * finishes, because onLoad and optionsListener read model.locationManager. Changes reach
 * subscribers through the ChangeEvent signals and StateListener callbacks.
 */
package app.services

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Debug
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Picasso
import admob.AdMob
import admob.AdMobInterstitialOwner
import admob.AdMobRewardedVideoOwner
import ads.AdvertisingFactory
import alarm.AlarmController
import alerts.NotificationNotifier
import appwidget.WidgetUpdater
import background.BackgroundController
import bridge.ActivityDelegateBase
import bridge.Bridge
import bridge.LandscapeResourceLoaderBase
import features.BuildFeatures
import features.Flavor
import features.Store
import clock.Clock
import clock.PurgeTimer
import debug.DebugMode
import ui.ActivityHelper
import deskclock.DeskClock
import device.DeviceUtil
import devtools.DebugTools
import files.FileManager
import filesystem.AndroidFileSystem
import forecast.WeatherManager
import hostmodel.HostLoadTask
import hostmodel.HostModel
import icons.IconRes
import inspector.Inspector
import landscapes.LandscapeResource
import leap.TemperatureLeapNotificationController
import locale.LocaleLoadTask
import locale.LocaleResources
import locale.LocaleSource
import locale.Strings
import localedata.LocaleResourceMap
import location.LocationDefaults
import media.MediaStorage
import platform.ActivityProvider
import common.ReadyAccess
import config.BuildFlags
import platform.NativeAdLoader
import common.ReadyCallback
import platform.Scheduler
import render.RenderOptions
import routing.ActivityRouter
import routing.RouterConfig
import runtime.AppContext
import runtime.Diagnostics
import runtime.Scheduling
import scene.LandscapeRegistry
import scene.SceneConfig
import settings.AppOptionsLoader
import settings.TemperatureNotification
import shared.SharedResourceController
import state.AppState
import sync.DataSyncController
import theme.NightModeChecker
import telemetry.Analytics
import telemetry.CrashReporter
import tracking.ErrorTracker
import tracking.EventTracker
import ui.RenderConfig
import ui.TextureConfig
import update.AppUpdateHandler
import util.Formatter
import util.ThreadUtil
import weather.WeatherConfig
import widget.WidgetSelectionController
import rs.core.MpLogger
import rs.core.event.ChangeEvent
import rs.core.event.Listener
import rs.core.log
import rs.core.severe
import rs.core.task.Task2
import rs.core.task.TaskEvent
import yo.activity.MainActivity
import yo.alarm.lib.AlarmService
import yo.alarm.lib.AlarmStateManager
import yo.app.R
import yo.app.view.ads.AppOpenAdOwner
import yo.core.options.AppOptions
import yo.core.options.GeoLocationOptions
import yo.core.options.OptionsProvider
import yo.core.options.OptionsStore
import yo.host.YoWindowApplication
import yo.host.service.OngoingNotificationController
import yo.host.service.OngoingNotificationService
import yo.host.worker.WeatherDownloadWorksController
import yo.lib.mp.model.Version
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.landscape.AndroidRandomLandscapeController
import yo.lib.mp.model.landscape.LandscapeFileRepository
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LoadShowcaseTask
import yo.lib.mp.model.landscape.author.LandscapeStorageNotifier
import yo.lib.mp.model.landscape.saf.LandscapeSafRepository
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage
import yo.notification.rain.RainNotificationController
import yo.notification.rain.RainWeatherUpdateWorker
import yo.wallpaper.WallpaperConfig

object Host {
    /**
     * Receives orientation changes from handleConfigurationChange; isPortrait is true only when
     * the new orientation equals Configuration.ORIENTATION_PORTRAIT.
     */
    interface StateListener {
        fun onStateChanged(isPortrait: Boolean)
    }

    private val traceOnCreate = false
    private val traceOnLoad = false

    private var initSignal = ChangeEvent()
    /**
     * Dispatched only when visibleCount moves between 0 and 1, so subscribers see one event when
     * the app becomes visible and one when the last screen hides, not one per screen.
     */
    var visibilitySignal = ChangeEvent()
        private set

    /**
     * Dispatched by screenReceiver only when the tracked screenOn flag flips to true.
     */
    @JvmField
    var screenOnSignal = ChangeEvent()

    @JvmField
    var screenOffSignal = ChangeEvent()

    /**
     * Dispatched from handleConfigurationChange after the background controller has been told
     * about the night-mode switch.
     */
    @JvmField
    var nightModeSignal = ChangeEvent()

    /**
     * isReady is false until startLoad has created the load task and that task has finished;
     * setCallback starts the load if needed and runs the callback at once if loading is already
     * done, otherwise once on finish.
     */
    @JvmField
    var appReadiness: ReadyAccess = object : ReadyAccess {
        override val isReady: Boolean get() = isLoadFinished()

        override fun setCallback(onReady: ReadyCallback) {
            startLoad(onReady)
        }
    }

    private val appOpenAdOwner by lazy { AppOpenAdOwner() }

    /**
     * Source of analytics, crash reporter, activity helpers, geo-location services and remote
     * config; attachApplication reads it immediately, so it has to be replaced before that call
     * for a replacement to take effect.
     */
    @JvmField
    var appFactory = ServiceModule()

    private var advertisingFactory = AdvertisingFactory()

    /**
     * Created on first access from the lateinit application, so touching it before
     * attachApplication throws UninitializedPropertyAccessException.
     */
    val background: BackgroundController by lazy { BackgroundController(application) }

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and notification order is
     * unspecified.
     */
    private val listeners: MutableSet<StateListener> = HashSet()

    /**
     * Receives screen broadcasts only when AppState.screenTracking was true during initWithSetup;
     * signals fire only on a real change of the tracked screenOn flag.
     */
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // SCREEN_ON is re-checked against DeviceUtil.isScreenOn instead of being trusted, so
            // if the device reports off while the flag is on, this branch dispatches
            // screenOffSignal instead.
            if (action == "android.intent.action.SCREEN_ON") {
                val isOn = DeviceUtil.isScreenOn(context)
                if (screenOn != isOn) {
                    screenOn = isOn
                    if (isOn) {
                        screenOnSignal.dispatch()
                    } else {
                        screenOffSignal.dispatch()
                    }
                }
                return
            }
            // A SCREEN_OFF that arrives while the flag is already off is ignored, so repeated
            // broadcasts do not dispatch twice.
            if ("android.intent.action.SCREEN_OFF" == action && screenOn) {
                screenOn = false
                screenOffSignal.dispatch()
            }
        }
    }

    /**
     * Runs on every change of YoModel.options once onLoad has registered it; below API 31 the
     * ongoing notification is refreshed, and the geo-location service is rebuilt only when the
     * resolved id differs from the cached one.
     */
    private val optionsListener = object : Listener<Any?> {
        override fun onEvent(value: Any?) {
            if (Build.VERSION.SDK_INT < 31) {
                ongoingNotificationController?.updateForOptions()
            }
            // Uses the same null fallback as onLoad, so an unchanged option compares equal to the
            // value cached at load time and no service is rebuilt.
            val serviceId = GeoLocationOptions.getServiceId() ?: LocationDefaults.defaultServiceId()
            if (geoLocationServiceId != serviceId) {
                geoLocationServiceId = serviceId
                val locationManager = model.locationManager
                val service = appFactory.provideGeoLocationService(application, geoLocationServiceId)
                locationManager.geoLocationMonitor.setService(service)
            }
        }
    }

    /**
     * Runs after each finished options save; startPurgeTimer calls reset() before start() each
     * time, so every save restarts the same timer.
     */
    private val saveFinishHandler: () -> Unit = { startPurgeTimer() }

    /**
     * Number of currently visible screens, 0 means nothing is visible
     */
    private var visibleCount = 0
    /**
     * Toggled only by pause and unpause and read only through isPaused.
     */
    private var paused = false
    /**
     * Set from Clock.now() in onVisibilityEnd only when its flag argument is true; stays 0 until
     * the first such call.
     */
    var lastHiddenTime: Long = 0
        private set
    lateinit var widgetSelectionController: WidgetSelectionController
        private set
    /**
     * Cached configuration uiMode; only its night bits are compared in handleConfigurationChange,
     * and it is rewritten only when night mode changes.
     */
    private var uiMode = 0
    /**
     * Cached orientation used to detect changes; seeded in initWithSetup from the current
     * configuration.
     */
    private var orientation = 0
    private var widgetUpdater: WidgetUpdater? = null
    lateinit var temperatureLeapNotificationController: TemperatureLeapNotificationController
        private set
    lateinit var rainNotificationController: RainNotificationController
        private set
    private var dataSyncController: DataSyncController? = null
    /**
     * Created lazily on the first finished options save and reused afterwards.
     */
    private var purgeTimer: PurgeTimer? = null
    lateinit var alarmController: AlarmController
        private set
    var sharedResourceController: SharedResourceController? = null
        private set
    var ongoingNotificationController: OngoingNotificationController? = null
        private set
    /**
     * Holds the ItemGroup started in onLoad.
     */
    private var startupTasks: ItemGroup? = null

    @JvmField
    var ready = false
    /**
     * Taken in attachApplication and used for the init duration logged at the end of
     * initWithSetup.
     */
    private var startTime: Long = 0
    /**
     * Set in attachApplication; getInstance throws IllegalStateException until then.
     */
    private var instance: Host? = null
    /**
     * Set at the very start of attachApplication, so it is true even when the float check fails
     * and initWithSetup is skipped.
     */
    private var initialized = false
    var resultCallback: AppUpdateHandler.Callback? = null
    lateinit var analytics: Analytics
    lateinit var crashlytics: CrashReporter
    /**
     * Non-null means checkFloatSupport failed and initWithSetup did not run.
     */
    var initException: Exception? = null
        private set
    private lateinit var application: YoWindowApplication
    lateinit var model: HostModel
    /**
     * Assigned only inside startLoad and only while null, so a process runs at most one
     * HostLoadTask.
     */
    private var loadTask: HostLoadTask? = null
    /**
     * Cached id of the active geo-location service, first set in onLoad and compared by
     * optionsListener on each options change.
     */
    private lateinit var geoLocationServiceId: String
    lateinit var weatherDownloadWorksController: WeatherDownloadWorksController
        private set
    var activityLifecycleCallbacks: ActivityStateTracker? = null
        private set
    lateinit var applicationBackgroundMonitor: ApplicationBackgroundMonitor
    private var sessionController: SessionController? = null
    lateinit var filesPurgeController: FilesPurgeController
        private set
    /**
     * Seeded in initWithSetup from the device state so the first broadcast is compared with the
     * real screen state.
     */
    private var screenOn = false

    @JvmStatic
    fun getInstance(): Host = instance ?: error("ourInstance is null")

    fun isInitialized(): Boolean = initialized

    /**
     * False both before startLoad has been called and while the task is still running.
     */
    fun isLoadFinished(): Boolean {
        val task: Task2? = loadTask
        return task != null && task.isFinished
    }

    fun isVisible(): Boolean = visibleCount != 0

    fun isPaused(): Boolean = paused

    fun getContext(): Context = application

    /**
     * Runs three independent checks against the new configuration: locale, orientation and night
     * mode; each acts only when its cached value differs.
     */
    fun handleConfigurationChange(newConfig: Configuration) {
        log("Host", "onConfigurationChanged")

        val newLocale: java.util.Locale = newConfig.locale
        val countryCode = newLocale.country
        // The tag combines language and country, so a change of country alone, such as en_US to
        // en_GB, also triggers applyLocale.
        val tag = Strings.localeTag(newLocale.language, countryCode)
        if (Strings.currentLocale() != tag) {
            applyLocale(tag)
        }

        val newOrientation = newConfig.orientation
        if (newOrientation != orientation) {
            orientation = newOrientation
            // Every listener receives the same isPortrait value; the cached orientation is updated
            // first, so a repeated identical configuration notifies no one.
            for (listener in listeners) {
                listener.onStateChanged(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            }
        }

        // The infix and binds tighter than ==, so this masks the cached uiMode first; with a
        // cached UI_MODE_NIGHT_NO and a new night configuration, false differs from true and the
        // block below runs.
        val nightModeOn = uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        if (nightModeOn != NightModeChecker.isNightMode(newConfig)) {
            // Logs the new state, which is the negation of the cached one.
            log("Host", "nightModeChanged: " + !nightModeOn)
            uiMode = newConfig.uiMode
            background.onNightModeChanged()
            nightModeSignal.dispatch()
        }
    }

    /**
     * Stores the model that onLoad and optionsListener use for the location manager; it must be
     * set before the load task finishes.
     */
    fun initWithModel(model: HostModel) {
        log("Host.init(), model=$model")
        this.model = model
        log("Host.init(), myModel=" + this.model + ", this=" + this)
    }

    /**
     * The order matters: the analytics and crash reporter are wired before any step that reports
     * errors, and configurePlatform sets the store and flavor that initWithSetup reads.
     */
    fun attachApplication(application: YoWindowApplication) {
        initialized = true

        instance = this
        this.application = application
        BuildFlags.isTest = false
        analytics = appFactory.provideAnalytics()
        EventTracker.setAnalytics(analytics)
        crashlytics = appFactory.provideCrashReporter()
        ErrorTracker.setCrashReporter(crashlytics)

        AppContext.init(application)

        configurePlatform()

        startTime = System.currentTimeMillis()
        if (traceOnCreate) {
            Debug.startMethodTracing("/sdcard/host_start.trace", 80 * 1024 * 1024)
        }

        // the device must handle NaN checks correctly
        initException = checkFloatSupport()
        // On a failed check only the steps above have run; callers can inspect initException to
        // find out why the rest of setup is missing.
        if (initException == null) {
            initWithSetup()
        }
    }

    /**
     * Missing resources or configuration are reported to ErrorTracker rather than thrown, and in
     * that case orientation keeps the default 1, which equals Configuration.ORIENTATION_PORTRAIT.
     */
    private fun initWithSetup() {
        orientation = 1
        val resources = application.resources
        if (resources != null) {
            val configuration = resources.configuration
            if (configuration != null) {
                orientation = configuration.orientation
                uiMode = resources.configuration.uiMode
            } else {
                ErrorTracker.report(IllegalStateException("myApplication.getResources().getConfiguration() is null"))
            }
        } else {
            ErrorTracker.report(IllegalStateException("myApplication.getResources() is null"))
        }
        BuildFlags.isDebug = !Version.RELEASE
        // Internal builds are beta or Firebase store builds, plus any build with Version.RELEASE
        // false.
        BuildFlags.isInternal = BuildFeatures.store == Store.BETA || BuildFeatures.store == Store.FIREBASE || !Version.RELEASE
        SceneConfig.enabled = true
        RenderConfig.asyncLoading = !BuildFlags.isTest
        TextureConfig.asyncLoading = !BuildFlags.isTest
        Inspector.testMode = BuildFlags.isTest
        WallpaperConfig.enabled = true
        RouterConfig.enabled = true
        WeatherConfig.enabled = true
        if (BuildFlags.isDebug) {
            configureDebugFlags()
        }
        if (BuildFlags.isInternal) {
            MpLogger.logToString = true
        }
        // Bridge receives the factories it uses later: activity helpers come from appFactory and
        // landscapes from LandscapeRegistry.
        Bridge.setActivityDelegate(object : ActivityDelegateBase() {
            override fun create(activity: Activity): ActivityHelper {
                return appFactory.provideActivityHelper(activity)
            }
        })
        Bridge.setLandscapeLoader(object : LandscapeResourceLoaderBase() {
            override fun load(landscapeId: String): LandscapeResource {
                return LandscapeRegistry.load(landscapeId)
            }
        })
        Bridge.setFileProviderAuthority("yo.free.fileprovider")
        if (BuildFlags.isInternal) {
            log("Host", "init: using scoped storage " + FileManager.isScopedStorage())
        }
        // The landscape storage access must be set on YoStorage before FileManager reads
        // YoStorage.landscapeStorage a few steps below.
        YoStorage.setLandscapeStorageAccess(LandscapeStorage())
        FileManager.fileSystem = AndroidFileSystem(application)
        FileManager.mediaStorage = MediaStorage(application)
        FileManager.setLandscapeStorage(YoStorage.landscapeStorage)
        WeatherManager.debugEnabled = false
        LocationDefaults.debugEnabled = false
        DebugMode.setEnabled(BuildFlags.isDebug || BuildFlags.isTest)
        if (BuildFlags.isInternal) {
            configureNotifications()
        }
        OngoingNotificationService.enabled = true
        LoadShowcaseTask.ourShowcaseIntroductionVersionCode = 644
        // English maps directly to locale_en; any other language is looked up in LocaleResourceMap
        // by language code, and a language missing from the map yields null.
        LocaleResources.setProvider(object : LocaleSource.Provider() {
            override fun getDefaultResource(): Int = R.raw.locale

            override fun getResource(locale: String): Int? {
                val language = Strings.languageCode(locale)
                if (language == "en") {
                    return R.raw.locale_en
                }
                return LocaleResourceMap.getResources()[language] as Int?
            }
        })
        val optionsProvider: OptionsProvider = AppOptionsLoader()
        BuildFeatures.setOptionsProvider(optionsProvider)
        // The storage task becomes the options provider's load task; its first finish picks the
        // landscape repository, and every later major storage change picks it again.
        val storageTask = StorageInitTask()
        storageTask.onFinishSignal.addOnce { initLandscapeRepo() }
        optionsProvider.loadTask = storageTask
        LandscapeStorageNotifier.onMajorChange.add { initLandscapeRepo() }
        // Byte counts are divided by 1048576 to give MB, for example a maxMemory of 536870912
        // bytes is logged as 512MB.
        val startInfo = "Host.onCreate(), manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL +
            ", Android: " + Build.VERSION.SDK_INT + ", total memory: " + Runtime.getRuntime().maxMemory() / 1048576L +
            "MB, memory consumed: " + Runtime.getRuntime().totalMemory() / 1048576L + "MB, flavor: freeRustore"
        if (!BuildFlags.isTest) {
            log(startInfo + ", arch: " + System.getProperty("os.arch"))
        }
        Bridge.setServiceProvider(appFactory.provideServiceProvider())
        val remoteConfigSource = appFactory.provideRemoteConfigSource()
        YoModel.remoteConfig = YoRemoteConfig(remoteConfigSource)
        // Kept in activityLifecycleCallbacks so other code can query activity state.
        val tracker = ActivityStateTracker()
        activityLifecycleCallbacks = tracker
        application.registerActivityLifecycleCallbacks(tracker)
        // Without services, both controllers stay null, which is why optionsListener and
        // onBackgroundReady reach them through safe calls.
        if (BuildFeatures.hasServices()) {
            sharedResourceController = SharedResourceController()
            val controller = OngoingNotificationController()
            Bridge.setNotificationController(controller)
            ongoingNotificationController = controller
        }
        val monitor = ApplicationBackgroundMonitor()
        monitor.start()
        applicationBackgroundMonitor = monitor
        screenOn = DeviceUtil.isScreenOn(application.applicationContext)
        if (AppState.screenTracking) {
            val filter = IntentFilter()
            filter.addAction("android.intent.action.SCREEN_ON")
            filter.addAction("android.intent.action.SCREEN_OFF")
            // Registered with RECEIVER_EXPORTED; screenOn was seeded just above so the first
            // broadcast has a correct baseline.
            application.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED)
        }
        AlarmService.debug = BuildFlags.isDebug
        AlarmStateManager.debug = BuildFlags.isDebug
        // Alarm events are forwarded as analytics events through trackEvent.
        AlarmStateManager.eventListener = { category, action, label -> trackEvent(category, action, label) }
        ActivityRouter.setMainActivityClass(MainActivity::class.java)
        DeskClock.setProviderAuthority("yo.free.deskclock.provider")
        if (traceOnCreate) {
            Debug.stopMethodTracing()
        }
        // The failed resource name is kept in AppContext; onLoad then suppresses load errors and
        // onBackgroundReady skips scheduling.
        val missingResource = findMissingResource()
        if (missingResource != null) {
            AppContext.failedResource = missingResource
            log("Host", "init: failedToLoadResources!")
        }
        val builder = Picasso.Builder(application)
        // Either caught error is reported and setup continues without a Picasso singleton being
        // set here.
        try {
            Picasso.setSingletonInstance(builder.build())
        } catch (e: ExceptionInInitializerError) {
            ErrorTracker.report(e)
        } catch (e: NullPointerException) {
            ErrorTracker.report(e)
        }
        log("Host.init(), ms=" + (System.currentTimeMillis() - startTime))
    }

    fun addListener(listener: StateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: StateListener) {
        listeners.remove(listener)
    }

    /**
     * Counted so overlapping screens produce a single visibility signal: the first start moves 0
     * to 1 and dispatches, later starts only increment.
     */
    fun onVisibilityStart() {
        visibleCount++
        if (visibleCount == 1) {
            visibilitySignal.dispatch()
        }
    }

    /**
     * Each call must pair with an earlier onVisibilityStart; an extra call drives the count below
     * zero, which isVisible reports as visible.
     */
    fun onVisibilityEnd(flag: Boolean) {
        if (flag) {
            lastHiddenTime = Clock.now()
        }
        visibleCount--
        if (visibleCount == 0) {
            visibilitySignal.dispatch()
        }
    }

    fun pause() {
        if (paused) return
        paused = true
    }

    fun unpause() {
        if (!paused) return
        paused = false
    }

    /**
     * Same as addListener; both names add to one shared set.
     */
    fun addStateListener(listener: StateListener) = addListener(listener)

    fun removeStateListener(listener: StateListener) = removeListener(listener)

    /**
     * Returns YoModel's location manager, not the one from the model passed to initWithModel.
     */
    fun getLocationManager() = YoModel.locationManager

    /**
     * Packs action and label into a parameter map under the given category, for example category
     * "alarm" with action "fired" and label "x".
     */
    private fun trackEvent(category: String, action: String, label: String) {
        val parameters: MutableMap<String, String> = HashMap()
        parameters["action"] = action
        parameters["label"] = label
        EventTracker.logEvent(category, parameters)
    }

    /**
     * Runs before the float check, so these flags are set even when initWithSetup is skipped; the
     * store ends as RUSTORE, which initWithSetup reads for isInternal.
     */
    private fun configurePlatform() {
        BuildFeatures.setProcessName("androidProcess")
        BuildFeatures.setFlavor(Flavor.FREE)
        Version.RELEASE = true
        BuildFeatures.store = Store.PLAY_STORE
        BuildFeatures.store = Store.RUSTORE

        YoModel.landscapeManager.randomController = AndroidRandomLandscapeController(YoModel.landscapeManager)
        YoModel.billingServiceFactory = AppBillingServiceFactory()
    }

    private fun initTestMode() {
        initDevModel()
    }

    private fun initDevModel() {
        // touches YoModel so that its singleton gets created
        val model = YoModel
    }

    /**
     * Called only for internal builds from initWithSetup.
     */
    private fun configureNotifications() {
        NotificationNotifier.enabled = false
        OngoingNotificationService.enabled = true
    }

    /**
     * Called only for debug builds; the log level is forced to 2 only when
     * BuildFlags.forceLogLevel is set.
     */
    private fun configureDebugFlags() {
        BuildFlags.strictChecks = false
        Diagnostics.traceEnabled = false
        Diagnostics.profilingEnabled = false
        YoRemoteConfig.DEBUG_NO_CACHE = false

        if (BuildFlags.forceLogLevel) {
            BuildFlags.logLevel = 2
        }

        Diagnostics.checksEnabled = true
    }

    /**
     * The file repository is the default and is replaced by the SAF repository only when landscape
     * storage is initialized, so the choice follows the storage state each time this runs.
     */
    private fun initLandscapeRepo() {
        YoModel.landscapeManager.diskRepo = LandscapeFileRepository()
        val repoName: String
        if (YoStorage.landscapeStorage.isInitialized()) {
            YoModel.landscapeManager.diskRepo = LandscapeSafRepository()
            repoName = "SAF"
        } else {
            repoName = "FILES"
        }
        log("AuthorLandscape", "landscape disk repo set to $repoName")
    }

    /**
     * Runs only for free builds, and only once per process, because an existing consentController
     * means advertising is already set up.
     */
    private fun initAdvertising() {
        if (!BuildFeatures.isFree()) {
            return
        }
        log("initAdvertising()")
        val ad = YoModel.ad
        if (ad.consentController != null) {
            return
        }
        ad.myTargetAdvertising = advertisingFactory.create("myTarget")
        ad.yandexAdvertising = advertisingFactory.create("yandex")
        YoAdvertisingAccess.primaryAdvertising = advertisingFactory.createPrimary()
        // The primary network is the default; initToUseRussianNetwork may switch to the network
        // created under the "myTarget" key, and checkNotNull throws if the factory returned null
        // for it.
        YoAdvertisingAccess.advertising = YoAdvertisingAccess.primaryAdvertising
        ad.initToUseRussianNetwork()
        if (ad.toUseRussianNetwork) {
            val myTargetAdvertising = checkNotNull(ad.myTargetAdvertising)
            YoAdvertisingAccess.advertising = myTargetAdvertising
        }
        val consentFactory = AdMob.consentFactory()
        ad.consentController = consentFactory.create(ActivityProvider.get())
        ad.rewardedVideoOwner = AdMobRewardedVideoOwner("ca-app-pub-0000000000000000/0000000001")
        ad.interstitialOwner = AdMobInterstitialOwner("ca-app-pub-0000000000000000/0000000002")
        ad.nativeSplashOwner = NativeSplashAdOwner(
            NativeAdLoader(ActivityProvider.get()),
            "ca-app-pub-0000000000000000/0000000003"
        )
    }

    /**
     * A failed token request is logged as severe except in test environments; a successful token
     * is only logged.
     */
    private fun onFirebaseToken(task: Task<String>) {
        if (!task.isSuccessful) {
            if (!DeviceUtil.isTestEnvironment()) {
                severe("Firebase.getInstanceId failed")
            }
            return
        }
        log("Firebase token received")
    }

    /**
     * Posted from onLoad, so it runs after onLoad returns; it does nothing when a resource was
     * reported missing.
     */
    private fun onBackgroundReady() {
        if (AppContext.failedResource != null) {
            return
        }
        ongoingNotificationController?.onHostStart()
        weatherDownloadWorksController.schedule()
    }

    /**
     * The timer and its tick listener are created once; later calls only reset and restart it, and
     * each tick asks filesPurgeController to purge.
     */
    private fun startPurgeTimer() {
        var purgeTimer = purgeTimer
        if (purgeTimer == null) {
            purgeTimer = PurgeTimer(20_000L, 1)
            this.purgeTimer = purgeTimer
            purgeTimer.onTick.addListener(object : Listener<PurgeTimer> {
                override fun onEvent(value: PurgeTimer) {
                    filesPurgeController.purge()
                }
            })
        }

        purgeTimer.reset()
        purgeTimer.start()
    }

    /**
     * Runs once, when the single load task finishes; a load error throws IllegalStateException
     * with the error text unless a missing resource was already recorded, in which case loading
     * stops silently.
     */
    private fun onLoad(finishedTask: Task2) {
        val task = finishedTask as HostLoadTask

        if (task.error != null) {
            if (AppContext.failedResource == null) {
                error(task.error.toString())
            }
            return
        }

        p("Host.onLoad(), launchCount=" + OptionsStore.getLaunchCount() + ", this=" + this)
        ThreadUtil.assertMainThread()
        if (traceOnLoad) {
            Debug.startMethodTracing("/sdcard/host_start.trace", 80 * 1024 * 1024)
        }
        System.currentTimeMillis()
        Clock.setOffset(AppOptions.getTimeOffset())

        val versionCode: Long = AppState.getVersionCode()
        val lastVersionCode = OptionsStore.getLastVersionCode()
        // A versionCode of -1 is skipped; for example, a stored 640 and a current 645 store 645
        // and reset the remote config download timestamp, while a first launch with stored -1 only
        // stores the code.
        if (versionCode != -1L && versionCode != lastVersionCode.toLong()) {
            OptionsStore.setLastVersionCode(versionCode.toInt())
            if (lastVersionCode != -1) {
                YoRemoteConfig.resetLastDownloadAttemptTimestamp()
            }
        }
        if (BuildFlags.isDebug) {
            DebugTools.install(application)
        }
        if (BuildFlags.isDebug && BuildFeatures.store != Store.HUAWEI) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { tokenTask -> onFirebaseToken(tokenTask) }
        }

        // A failure here is reported, not thrown, so the rest of onLoad still runs.
        try {
            EventTracker.setUserProperty(
                "subscription_powered",
                Formatter.formatBoolean(YoModel.licenseManager.isSubscriptionPowered)
            )
        } catch (e: Exception) {
            ErrorTracker.report(e)
        }

        log("isNativeCrashDevice=false")
        RenderOptions.enabled = true
        LandscapeInfoCollection.get("com.yowindow.station").manifest.coverId = "station_promo_512"
        LandscapeInfoCollection.get("com.yowindow.ocean").manifest.coverId = "ocean_promo_512"
        val sessionController = SessionController()
        sessionController.start()
        this.sessionController = sessionController

        val locationManager = model.locationManager
        filesPurgeController = FilesPurgeController()
        // Options listening and save watching begin before the geo-location service is chosen, and
        // from here on every save restarts the purge timer.
        YoModel.options.onChange.addListener(optionsListener)
        YoModel.saveWatcher.onOptionsSaveFinish.add(saveFinishHandler)
        YoModel.saveWatcher.start()
        geoLocationServiceId = GeoLocationOptions.getServiceId()
            ?: LocationDefaults.defaultServiceId()
        val service = appFactory.provideGeoLocationService(application, geoLocationServiceId)
        locationManager.geoLocationMonitor.setService(service)
        // Logged as displayed only when the feature is supported, enabled in settings and
        // notifications are allowed for the app.
        val hasNotifications = TemperatureNotification.isSupported() && TemperatureNotification.settings.isEnabled &&
            NotificationManagerCompat.from(AppContext.instance.context).areNotificationsEnabled()
        val parameters: MutableMap<String, String> = HashMap()
        parameters["displayed"] = Formatter.formatBoolean(hasNotifications)
        EventTracker.logEvent("temperature_notification", parameters)
        // Selects the "#home" location with the flag set to true before the models start.
        locationManager.select("#home", true)
        weatherDownloadWorksController =
            WeatherDownloadWorksController()
        // YoModel starts before the host model, and the billing model is attached to the license
        // manager only in free builds.
        YoModel.start()
        if (BuildFeatures.isFree()) {
            YoModel.licenseManager.billingModel = YoModel.billingModel
        }
        model.start()
        if (BuildFlags.isTest) {
            initTestMode()
        }
        widgetSelectionController = WidgetSelectionController()
        background.start()
        val itemGroup = ItemGroup()
        itemGroup.start()
        startupTasks = itemGroup
        val widgetUpdater =
            WidgetUpdater(application)
        // With workers enabled, or without services, the widget updater is created but not
        // started.
        if (!Scheduling.useWorkers && BuildFeatures.hasServices()) {
            widgetUpdater.start()
        }
        this.widgetUpdater = widgetUpdater
        alarmController = AlarmController()
        val rainNotificationController =
            RainNotificationController(application)
        // Rain updates use either a scheduled worker or an in-process controller, never both.
        if (Scheduling.useWorkers) {
            RainWeatherUpdateWorker.schedule(application)
        } else {
            rainNotificationController.start()
        }
        this.rainNotificationController = rainNotificationController
        val temperatureLeapNotificationController =
            TemperatureLeapNotificationController(application)
        // With workers the unique work "temperature_change_check" is cancelled; otherwise the
        // in-process controller is started.
        if (Scheduling.useWorkers) {
            WorkManager.getInstance(application).cancelUniqueWork("temperature_change_check")
        } else {
            temperatureLeapNotificationController.start()
        }
        this.temperatureLeapNotificationController = temperatureLeapNotificationController
        val dataSyncController = DataSyncController()
        // Sync starts only when it is not disabled and services are available; the controller is
        // kept either way.
        if (!AppState.isSyncDisabled() && BuildFeatures.hasServices()) {
            dataSyncController.start()
        }
        this.dataSyncController = dataSyncController
        Scheduler.main().post { onBackgroundReady() }
        if (traceOnLoad) {
            Debug.stopMethodTracing()
        }
        // Advertising is set up last, after the models and controllers above have started.
        initAdvertising()
    }

    /**
     * Must run on the main thread; the first call creates and starts the task, and each call
     * either runs onReady at once, if finished, or queues it to run once on finish.
     */
    fun startLoad(onReady: ReadyCallback?): HostLoadTask {
        ThreadUtil.assertMainThread()
        var loadTask: HostLoadTask? = loadTask
        if (loadTask == null) {
            loadTask = HostLoadTask()
            this.loadTask = loadTask
            loadTask.onFinishCallback = object : Task2.FinishCallback {
                override fun onFinish(event: TaskEvent) {
                    onLoad(event.task)
                }
            }
            loadTask.start()
        }
        if (loadTask.isFinished) {
            onReady?.run()
            return loadTask
        }
        if (onReady != null) {
            loadTask.onFinishSignal.addOnce { onReady.run() }
        }
        // Starts a task that exists but has not been started yet; a task created above is already
        // started.
        if (!loadTask.isStarted) {
            loadTask.start()
        }
        return loadTask
    }

    /**
     * A language missing from Strings.supportedLocales falls back to "en", for example "xx_YY"
     * with language "xx"; the locale is set and saved only after the load task finishes.
     */
    private fun applyLocale(locale: String) {
        var finalLocale = locale
        val languageCode = Strings.languageCode(locale)
        if (arrayListOf(*Strings.supportedLocales()).indexOf(languageCode) == -1) {
            finalLocale = "en"
        }
        val task: Task2 = LocaleLoadTask(finalLocale)
        task.setOnFinishCallbackFun {
            Strings.setCurrentLocale(finalLocale)
            Strings.saveLocale(finalLocale)
        }
        task.start()
    }

    /**
     * Checks resources in a fixed order and returns the first missing name; if a lookup throws,
     * resourceName still holds the name being checked, and a raw identifier of 0 means
     * "xhdpi_ui_bin" is absent, reported as "uiAtlas".
     */
    private fun findMissingResource(): String? {
        var resourceName = "settings"
        val temperatureIcon: Drawable?
        try {
            if (ContextCompat.getDrawable(application, R.drawable.ic_settings_grey600_24dp) == null) {
                return "settings"
            }
            resourceName = "ic_yowindow"
            if (ContextCompat.getDrawable(application, IconRes.appIcon) == null) {
                return "ic_yowindow"
            }
            resourceName = "weatherIcon"
            if (ContextCompat.getDrawable(application, IconRes.weatherIcon) == null) {
                return "weatherIcon"
            }
            resourceName = "temperatureIcon"
            temperatureIcon = ContextCompat.getDrawable(application, R.drawable.t0)
        } catch (e: Exception) {
            return resourceName
        }
        if (temperatureIcon == null) {
            return "temperatureIcon"
        }
        return if (getContext().resources.getIdentifier("xhdpi_ui_bin", "raw", getContext().packageName) == 0) "uiAtlas" else null
    }

    /**
     * Returns an exception instead of throwing it, so attachApplication can store it in
     * initException and skip the rest of setup.
     */
    private fun checkFloatSupport(): Exception? {
        if (!Float.NaN.isNaN()) {
            return RuntimeException("NaN test failed")
        }
        return null
    }

    /**
     * Thin wrapper around log, used for the onLoad message.
     */
    private fun p(message: String) {
        log(message)
    }
}
