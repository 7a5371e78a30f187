/*
 * Decides what a landscape cover screen shows: which cover and thumbnail to load, the photo author
 * and link, and whether a night view or water exists. The view supplies the on* callbacks and the
 * thumbnail factory, then calls onViewCreated, which builds the item from launch params and runs
 * load. For non-native ids the manifest is fetched first. isLoadingEvent blocks overlapping loads:
 * item updates during a load set reloadPending, and onCoverLoaded replays the load.
 */
package cover

import files.UrlFileNames
import landscapes.LandscapeItem
import rs.core.event.EventListener
import rs.core.event.ObservableValue
import rs.core.file.LocalFile
import rs.core.log
import rs.core.task.Task2
import rs.core.task.TaskEvent
import rs.lib.mp.ui.ViewModel
import launch.LaunchParams
import util.ThreadUtil
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifestLoadTask
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.LandscapeViewInfo
import yo.lib.mp.model.landscape.NativeLandscapeIds

class CoverViewModel : ViewModel() {
    lateinit var landscapeItem: LandscapeItem
        private set

    lateinit var onLoadCoverForItem: (LandscapeItem) -> Unit

    lateinit var onLoadThumbnail: (String) -> Unit

    /**
     * Receives the short native id from NativeLandscapeIds.findShortId, which may be null, and
     * returns the URI passed to onLoadThumbnail.
     */
    lateinit var nativeLandscapeThumbnailUriFactory: (String?) -> String

    lateinit var onLoadCover: (String) -> Unit

    lateinit var onOpenUrl: (String) -> Unit

    private val isLoadingEvent = ObservableValue(false)
    val loadingEvent: ObservableValue<Boolean> get() = isLoadingEvent
    private val isLoadedEvent = ObservableValue(false)
    val loadedEvent: ObservableValue<Boolean> get() = isLoadedEvent
    @JvmField
    val photoAuthorEvent = ObservableValue<String?>(null)
    @JvmField
    val hasNightViewEvent = ObservableValue(false)
    @JvmField
    val hasWaterEvent = ObservableValue(false)
    /**
     * Non-null only while a manifest fetch is running. loadManifest checks it to avoid a second
     * fetch, and onManifestLoaded or cancelManifestLoad clear it.
     */
    private var manifestLoadTask: LandscapeManifestLoadTask? = null
    /**
     * Set only when the manifest names a photo author; invokePhotoCallback does nothing while it
     * is null.
     */
    private var photoCallback: (() -> Unit)? = null
    private var reloadPending = false

    private fun ensureLandscapeInfo() {
        // Non-native ids get their info from a fetched manifest. Native ids use info already in
        // LandscapeInfoCollection, and nothing is filled in if none is cached.
        if (!LandscapeInfo.isNative(landscapeItem.landscapeId)) {
            loadManifest()
            return
        }
        val info = LandscapeInfoCollection.getOrNull(landscapeItem.landscapeId)
        if (info != null) {
            populateLandscapeInfo(info)
        }
    }

    private fun loadManifest() {
        if (manifestLoadTask != null) {
            return
        }
        val landscapeManifestLoadTask = LandscapeManifestLoadTask(landscapeItem.landscapeId)
        landscapeManifestLoadTask.onFinishSignal.add(EventListener.create { event: TaskEvent ->
            onManifestLoaded(landscapeManifestLoadTask, this, event)
        })
        this.manifestLoadTask = landscapeManifestLoadTask
        landscapeManifestLoadTask.start()
    }

    companion object {
        private fun onManifestLoaded(
            task: LandscapeManifestLoadTask,
            c: CoverViewModel,
            event: TaskEvent
        ) {
            // An unsuccessful load leaves the view values unchanged, but manifestLoadTask is still
            // cleared so a later load can fetch again.
            if (task.isSuccess) {
                val info = LandscapeInfoCollection.getOrNull(c.landscapeItem.landscapeId)
                if (info != null) {
                    if (c.landscapeItem.info == null) c.landscapeItem.info = info
                    c.populateLandscapeInfo(info)
                }
            }
            c.manifestLoadTask = null
        }

        private fun openPhotoUrl(url: String?, c: CoverViewModel) {
            if (url == null) {
                return
            }
            c.onOpenUrl.invoke(url)
        }
    }

    private fun populateLandscapeInfo(info: LandscapeInfo) {
        // Without a manifest there is nothing to read, so the observable values keep whatever they
        // held before.
        if (!info.hasManifest) {
            log("populateLandscapeInfo: manifest NOT loaded")
            return
        }
        val photoAuthor = info.manifest.defaultView.photoAuthor
        this.photoAuthorEvent.value = photoAuthor
        if (!(photoAuthor == null) && !(photoAuthor.length == 0)) {
            val photoUrl = info.manifest.defaultView.photoUrl
            photoCallback = { openPhotoUrl(photoUrl, this) }
        }
        this.hasNightViewEvent.value =
            (info.manifest.hasView(LandscapeViewInfo.ID_NIGHT))
        this.hasWaterEvent.value =
            info.manifest.defaultView.water != null
    }

    private fun cancelManifestLoad() {
        val task: Task2? = manifestLoadTask
        if (task != null) {
            // Listeners are removed before cancelling, so onManifestLoaded does not run for the
            // cancelled task.
            task.onFinishSignal.removeAll()
            task.cancel()
            manifestLoadTask = null
        }
    }

    private fun load() {
        log("CoverViewModel", "load: " + landscapeItem)
        // A second load while one is running throws IllegalStateException. onItemUpdated and
        // onViewCreated check the flag first instead.
        if (isLoadingEvent.value) {
            throw IllegalStateException("Already loading")
        }
        ThreadUtil.assertMainThread()
        setIsLoading(true)
        val item = landscapeItem
        reloadPending = false
        ensureLandscapeInfo()
        val landscapeId: String = item.landscapeId
        var coverUrl: String? = null
        val isRemote = LandscapeInfo.isRemote(landscapeId)
        if (isRemote) {
            val fileDownloadUri = LandscapeServer.createFileDownloadUri(
                landscapeItem.landscapeId,
                "photo.jpg"
            )
            val directory =
                LandscapeServer.getLandscapeDirForRemoteLandscape(landscapeItem.landscapeId)
            val fileName = UrlFileNames.toFileName(fileDownloadUri)
            coverUrl = "file://" + LocalFile(directory.path, fileName).path
        } else {
            if (LandscapeInfo.isLocal(landscapeId)
                || LandscapeInfo.isContentUrl(landscapeId)
            ) {
                // Local and content-URL landscapes hand the whole item to the view and return
                // here. No thumbnail or cover URL is set, and the loading flag stays set.
                onLoadCoverForItem.invoke(landscapeItem)
                return
            }
            if (LandscapeInfo.isNative(landscapeId)) {
                coverUrl =
                    LandscapeServer.createNativeLandscapeCoverDownloadUri(landscapeItem.name)
            }
        }
        // Throws IllegalStateException when the id is none of remote, local, content URL or
        // native, since no cover source was chosen.
        checkNotNull(coverUrl)
        if (LandscapeInfo.isNative(landscapeId)) {
            onLoadThumbnail.invoke(nativeLandscapeThumbnailUriFactory.invoke(NativeLandscapeIds.findShortId(landscapeId)))
        } else if (LandscapeInfo.isRemote(landscapeId)) {
            val onLoadThumbnail = onLoadThumbnail
            val thumbnailUrl = landscapeItem.thumbnailUrl
            onLoadThumbnail.invoke(thumbnailUrl ?: "")
        }
        onLoadCover.invoke(coverUrl)
    }

    fun invokePhotoCallback() {
        photoCallback?.invoke()
    }

    fun onCoverLoaded() {
        log("CoverViewModel", "onCoverLoaded: isReloadPending=" + reloadPending)
        // load throws while the loading flag is set, so setIsLoading(false) has to come before
        // this call when a reload is pending.
        if (reloadPending) {
            load()
        }
    }

    fun onItemUpdated(item: LandscapeItem) {
        log("CoverViewModel", "onItemUpdated: item=$item")
        landscapeItem = item
        if (isLoadingEvent.value) {
            // The new item is stored now, but it is loaded only once onCoverLoaded sees the
            // pending flag.
            reloadPending = true
        } else {
            load()
        }
    }

    fun onLandscapeInfoReady(landscapeInfo: LandscapeInfo) {
        populateLandscapeInfo(landscapeInfo)
    }

    fun loadCoverForItem() {
        check(!isLoadedEvent.value)
        onLoadCoverForItem.invoke(landscapeItem)
    }

    fun onViewCreated(args: LaunchParams) {
        val item = LandscapeItem.fromObject(args.getObject("item"))
        val info = LandscapeInfoCollection.getOrNull(item.landscapeId)
        if (info != null) {
            item.info = info
        }
        landscapeItem = item
        log("CoverViewModel", "onViewCreated: item=" + landscapeItem)
        check(!landscapeItem.isLocked)
        if (isLoadingEvent.value) {
            return
        }
        reloadPending = false
        load()
    }

    fun cancelLoading() {
        cancelManifestLoad()
    }

    fun setIsLoading(loading: Boolean) {
        if (loading == isLoadingEvent.value) {
            return
        }
        isLoadingEvent.value = loading
        log("CoverViewModel", "setIsLoading: $loading")
    }

    override fun onDispose() {
        cancelManifestLoad()
        isLoadingEvent.removeAll()
        isLoadedEvent.removeAll()
        photoAuthorEvent.removeAll()
        hasNightViewEvent.removeAll()
        hasWaterEvent.removeAll()
    }
}
