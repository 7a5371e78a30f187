/*
 * Builds the organizer's rows from the raw landscapes JSON, plus fixed header, current, random and
 * create rows, and fills the "author" row from disk. It reports changes to the screen through
 * signals and through callback fields that the screen sets. start must run first: it stores the
 * params, seeds the selection from saved state or from the location's landscape, builds the rows
 * and scrolls to the selected card. A tap, the card's "select" answer and a finished import all go
 * through select, which saves the choice and reports result 10. Edit mode is a flag on each
 * category; onCategoryHeaderClick toggles it and onBackPressed clears it.
 */
package tj

import app.services.Host
import app.ui.SaveRestoreStep
import fk.PermissionCallback
import fk.PermissionType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import launch.LaunchParams
import locale.Strings
import nj.OrganizerParams
import pj.LandscapeImportTask
import rs.core.event.Signal
import rs.core.event.ValueSignal
import rs.lib.mp.ui.ViewModel
import runtime.AppContext
import screen.ActivityResult
import sr.ActionEvent
import sr.LoadStatus
import sr.PermissionAlert
import sr.ToastMessage
import ui.AlertData
import ui.ResultCodes
import ui.ServiceInfo
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.saf.LandscapeSafRepository
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * The landscape organizer: the categories of the data file (res/raw/landscapes.json) and the user's own landscapes,
 * the location's current landscape, and what a tap, the edit mode or the create row do. A landscape picked becomes the
 * location's landscape and the organizer finishes with result 10; back, outside edit mode, finishes with 11.
 */
class LandscapeOrganizerViewModel : ViewModel() {
    /**
     * Holds the chosen landscape id. While isLocked is set, onItemClick ignores taps.
     */
    class Selection {
        @JvmField
        var isLocked = false
        private var landscapeId: String? = null

        fun getLandscapeId(): String? = landscapeId

        fun setLandscapeId(id: String?) {
            landscapeId = id
        }
    }

    /**
     * Null until buildCategories assigns the full list of rows. findItem, category and
     * onBackPressed all read it.
     */
    val categories = ValueSignal<List<CategoryViewItem>?>(null)
    val createLandscapeState = ValueSignal(CreateLandscapeState(false))
    val selection = Selection()
    val toolbarState = Signal<ToolbarState>()

    /**
     * Set to true once start has built the rows.
     */
    @JvmField
    val isRestored = ValueSignal(false)

    @JvmField
    val currentLandscape = ValueSignal<CurrentLandscapeState?>(null)

    @JvmField
    val onItemStateChange = Signal<ItemState>()

    @JvmField
    val createLandscapeRequest = Signal<CreateLandscapeRequest>()

    @JvmField
    val optionsDialog = Signal<AlertData>()

    @JvmField
    val onTitleChange = Signal<String>()

    @JvmField
    val showStorageSettings = Signal<Int>()

    /**
     * Invoked after start and onRetry rebuild the rows, and on configuration or thumbnail changes.
     */
    @JvmField
    var onRefresh: (() -> Unit)? = null

    @JvmField
    var onCategoryStateChange: ((CategoryState) -> Unit)? = null

    @JvmField
    var onPermissionRequest: ((PermissionAlert) -> Unit)? = null

    @JvmField
    var onAction: ((ActionEvent) -> Unit)? = null

    @JvmField
    var onPermissionWizardRequest: ((SaveRestoreStep) -> Unit)? = null

    /**
     * These private callbacks can only be set through the setters below.
     */
    private var onProgress: ((ServiceInfo) -> Unit)? = null
    private var onToast: ((ToastMessage) -> Unit)? = null
    private var onScrollToCategory: ((Int) -> Unit)? = null
    private var onItemScroll: ((ItemScrollState) -> Unit)? = null
    private var onProgressDialog: ((ProgressDialogState) -> Unit)? = null
    private var onConfirmDialog: ((AlertData) -> Unit)? = null
    private var onLoadStatus: ((LoadStatus) -> Unit)? = null
    private var resultListener: ((LandscapeOrganizerResult) -> Unit)? = null
    /**
     * Invoked by updateParams when the new params point to another location.
     */
    private var onRemove: (() -> Unit)? = null

    /**
     * Told to open a category's screen of all its landscapes ("categoryItem").
     */
    val listeners = ArrayList<(LaunchParams?) -> Unit>()
    /**
     * Assigned only by start. requiresRebuild and select read it, so calling either before start
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var params: OrganizerParams
    private var pendingConfirm: (() -> Unit)? = null

    fun setOnProgress(callback: (ServiceInfo) -> Unit) { onProgress = callback }
    fun setOnToast(callback: (ToastMessage) -> Unit) { onToast = callback }
    fun setOnScrollToCategory(callback: (Int) -> Unit) { onScrollToCategory = callback }
    fun setOnItemScroll(callback: (ItemScrollState) -> Unit) { onItemScroll = callback }
    fun setOnProgressDialog(callback: (ProgressDialogState) -> Unit) { onProgressDialog = callback }
    fun setOnConfirmDialog(callback: (AlertData) -> Unit) { onConfirmDialog = callback }
    fun setOnLoadStatus(callback: (LoadStatus) -> Unit) { onLoadStatus = callback }
    fun setResultListener(callback: (LandscapeOrganizerResult) -> Unit) { resultListener = callback }
    /**
     * Uses the same slot as setResultListener, so whichever of the two is called last wins.
     */
    fun setOnResult(callback: (LandscapeOrganizerResult) -> Unit) = setResultListener(callback)
    fun setOnRemove(callback: () -> Unit) { onRemove = callback }

    /**
     * The organizer is reused when it is opened again for the same location.
     */
    fun requiresRebuild(params: OrganizerParams): Boolean = params.locationId != this.params.locationId

    /**
     * Starts without saved state, so the selection comes from the landscape manager.
     */
    fun startParams(params: OrganizerParams) {
        start(params, null)
    }

    fun updateParams(params: OrganizerParams) {
        // Only a different locationId triggers onRemove; the same location keeps this instance as
        // it is.
        if (requiresRebuild(params)) onRemove?.invoke()
    }

    /**
     * Selects the landscape at once, without the lock check or the "#random" handling of
     * onItemClick.
     */
    fun openItem(item: OrganizerItem) {
        select(item.landscapeId)
    }

    fun onItemSelected(item: OrganizerItem) = openItem(item)

    fun onItemsLoaded(items: List<OrganizerItem>) {}

    fun selectOption(item: OrganizerItem) = openItem(item)

    fun onQueryChanged(query: String) {}

    fun start(params: OrganizerParams, restore: LaunchParams?) {
        this.params = params
        // Saved state wins; otherwise the selection is the landscape the manager has for the
        // location.
        selection.setLandscapeId(restore?.getString("selectedLandscapeId") ?: YoModel.landscapeManager.findLandscapeIdForLocationId(params.locationId))
        // Loading is reported around a build that runs synchronously, so listeners see true and
        // then false before start returns.
        onLoadStatus?.invoke(LoadStatus(true, false))
        buildCategories()
        isRestored.value = true
        onLoadStatus?.invoke(LoadStatus(false, false))
        // Must come after buildCategories, because it reads the "current" row.
        updateCurrent()
        onRefresh?.invoke()
        // checkNotNull throws when neither saved state nor the manager gave a landscape. An id
        // that no row holds simply skips the scroll.
        val current = findItem(checkNotNull(selection.getLandscapeId()))
        // Scrolls to the card's category and to its index in that row, so the third card of
        // "native" gives native/2.
        if (current != null) onItemScroll?.invoke(ItemScrollState(current.first.id, current.first.items.indexOf(current.second)))
    }

    /**
     * Rebuilds every row from scratch, so each call resets edit modes and replaces every card.
     */
    private fun buildCategories() {
        // Reads the whole raw file on each build. Its root must be a JSON object with a
        // "categories" array, or a cast throws.
        val json = AppContext.context.resources.openRawResource(R.raw.landscapes).bufferedReader().use { Json.parseToJsonElement(it.readText()) } as JsonObject
        val list = ArrayList<CategoryViewItem>()
        val header = CategoryViewItem("header", Strings.translate("Landscapes"))
        header.isHeader = true
        list.add(header)
        val selected = selection.getLandscapeId()
        // Left empty here and filled at the end, once the other rows exist.
        val current = CategoryViewItem("current", Strings.translate("Current"))
        list.add(current)
        val random = CategoryViewItem("random", Strings.translate("Random landscape"))
        // The random card carries the "#random" id, which onItemClick swaps for a real landscape.
        random.items = listOf(item("random", "#random", Strings.translate("Random landscape")))
        list.add(random)
        // The create row is added with no cards.
        list.add(CategoryViewItem("create_landscape", Strings.translate("Create landscape")))
        for (element in json["categories"] as JsonArray) {
            val category = element as JsonObject
            val id = category["id"]!!.jsonPrimitive.content
            val row = CategoryViewItem(id, category["label"]!!.jsonPrimitive.content)
            // A missing or non-boolean "expandable" value counts as false.
            row.isExpandable = category["expandable"]?.jsonPrimitive?.booleanOrNull ?: false
            // A true "grid" value gives listType 0, the two-row grid; any other value keeps 1.
            row.listType = if (category["grid"]?.jsonPrimitive?.booleanOrNull == true) 0 else 1
            // Only expandable rows may add or restore landscapes.
            row.canAdd = row.isExpandable
            row.canRestore = row.isExpandable
            // The "author" row ignores the file's entries and lists the user's own landscapes.
            // Every other row needs a "landscapes" array.
            row.items = if (id == "author") authorItems() else (category["landscapes"] as JsonArray).map {
                val landscape = it as JsonObject
                val landscapeId = landscape["id"]!!.jsonPrimitive.content
                val info = LandscapeInfoCollection.get(landscapeId)
                // Copies the entry's fields into the landscape's manifest and marks that the
                // manifest is present.
                info.manifest.read(landscape)
                info.hasManifest = true
                item(id, landscapeId, landscape["title"]!!.jsonPrimitive.content)
            }
            list.add(row)
        }
        // Published before the current row is filled, because title() looks up the selected id
        // through categories.value.
        categories.value = list
        // The current row holds one card for the selection, or none when nothing is selected. Its
        // title comes from the row that holds the same id.
        current.items = listOfNotNull(selected?.let { item("current", it, title(it)) })
    }

    /**
     * The landscapes the user added, from the landscape repository, and those kept in the granted folder.
     */
    private fun authorItems(): List<LandscapeViewItem> {
        val files = Host.model.landscapeRepository.landscapeRoot.listFiles()?.sortedBy { it.name } ?: emptyList()
        // Saved landscapes are listed only when the disk repository is a LandscapeSafRepository.
        // The map's keys become ids and its values become titles.
        val saved = (YoModel.landscapeManager.diskRepo as? LandscapeSafRepository)?.findLandscapes() ?: emptyMap()
        // File cards come first, then saved ones; a saved value of "sea.jpg" gives the title
        // "sea".
        return files.map { item("author", "file://" + it.path, it.nameWithoutExtension) } + saved.map { item("author", it.key, it.value.substringBeforeLast('.')) }
    }

    /**
     * Falls back to the tail of the id: the text after the last '/', then after the last '.', so
     * "a/b.c" gives "c".
     */
    private fun title(landscapeId: String): String =
        findItem(landscapeId)?.second?.title ?: landscapeId.substringAfterLast('/').substringAfterLast('.')

    private fun item(categoryId: String, landscapeId: String, title: String): LandscapeViewItem {
        val item = LandscapeViewItem(categoryId, landscapeId, title)
        // The flag is set when the card is built. A later selection does not change cards that
        // already exist until they are rebuilt.
        item.selected = landscapeId == selection.getLandscapeId()
        return item
    }

    /**
     * Skips the "current" row, so a match reports the category that really holds the landscape;
     * the first match wins.
     */
    private fun findItem(landscapeId: String): Pair<CategoryViewItem, LandscapeViewItem>? {
        for (category in categories.value ?: return null) {
            if (category.id == "current") continue
            val item = category.items.find { it.landscapeId == landscapeId } ?: continue
            return Pair(category, item)
        }
        return null
    }

    /**
     * Throws IllegalStateException when the rows are not built yet or when no row has that id.
     */
    private fun category(id: String): CategoryViewItem = checkNotNull(categories.value?.find { it.id == id })

    private fun updateCurrent() {
        val item = category("current").items.firstOrNull()
        // Both toolbar options start disabled.
        val options = listOf(ToolbarOption(16, false), ToolbarOption(2, false))
        // The current state's toolbar is enabled only when a current card exists, while the
        // toolbarState signal always sends it enabled.
        currentLandscape.value = CurrentLandscapeState(item, ToolbarState(item != null, options))
        toolbarState.dispatch(ToolbarState(true, options))
        onTitleChange.dispatch(Strings.translate("Landscapes"))
    }

    fun onItemClick(categoryIndex: Int, item: LandscapeViewItem) {
        // Taps are dropped while the selection is locked.
        if (selection.isLocked) return
        var landscapeId = item.landscapeId
        if (landscapeId == "#random") {
            // Picks at random among the "native" landscapes other than the selected one. random()
            // throws when none remain, for example when "native" holds only the selection.
            landscapeId = category("native").items.map { it.landscapeId }.filter { it != selection.getLandscapeId() }.random()
        }
        select(landscapeId)
    }

    private fun select(landscapeId: String) {
        // Updated first, so saveState and any later item() calls see the new id.
        selection.setLandscapeId(landscapeId)
        LandscapeInfoCollection.get(landscapeId)
        // Saves the choice for the organizer's location, then reports result 10.
        YoModel.landscapeManager.selectLandscape(params.locationId, landscapeId)
        resultListener?.invoke(LandscapeOrganizerResult(10, true))
    }

    /**
     * Offers the landscape's card, and where the organizer is embedded, all the landscapes of its category.
     */
    fun onItemLongClick(categoryIndex: Int, item: LandscapeViewItem): Boolean {
        // Remembered for onOptionSelected, which acts on the most recent long-pressed card.
        longClicked = item
        val options = mutableListOf(sr.AlertOption(0, Strings.translate("Info")))
        // "Show all" is offered only while at least one listener is registered.
        if (listeners.isNotEmpty()) options.add(sr.AlertOption(1, Strings.translate("Show all")))
        val alert = AlertData()
        alert.options = options.toTypedArray()
        optionsDialog.dispatch(alert)
        // Returns true to consume the long press.
        return true
    }

    private var longClicked: LandscapeViewItem? = null

    /**
     * Opens the landscape's card.
     */
    fun onItemInfoClick(item: LandscapeViewItem) {
        val params = LaunchParams()
        params.putString("landscapeId", item.landscapeId)
        // Sends action 16, with the landscape id in its params.
        onAction?.invoke(ActionEvent(16, null, params))
    }

    /**
     * The card's answer: "select" picks the landscape.
     */
    fun onLandscapeCardResult(result: ActivityResult) {
        // An answer without a landscape id is ignored, and so is one whose "select" flag is
        // missing or false.
        val landscapeId = result.params?.getString("landscapeId") ?: return
        if (result.params?.getBoolean("select", false) == true) select(landscapeId)
    }

    fun onCategoryHeaderClick(category: CategoryViewItem) {
        // Toggles this category's edit mode and reports it as an updated category.
        category.editMode = !category.editMode
        val state = CategoryState(category.id)
        state.updated = true
        onCategoryStateChange?.invoke(state)
    }

    /**
     * Edit mode's restore: the landscapes kept in the shared storage, once it is granted.
     */
    fun onCategoryPrimaryAction() {
        onPermissionWizardRequest?.invoke(SaveRestoreStep.RESTORATION)
    }

    /**
     * Edit mode's add: a photo from the gallery.
     */
    fun onCategorySecondaryAction() {
        // Action 4 asks for a gallery photo. onActivityResult imports the photo when it comes back
        // as OK under request code 4.
        onAction?.invoke(ActionEvent(4))
    }

    fun onPermissionWizardResult(startOver: Boolean) {
        if (!startOver) return
        // Switches to a new LandscapeSafRepository so that authorItems can list the saved
        // landscapes.
        YoModel.landscapeManager.diskRepo = LandscapeSafRepository()
        reloadAuthor()
    }

    fun onOfflineContinue() {
        reloadAuthor()
    }

    private fun reloadAuthor() {
        // Replaces only the cards of the author row.
        category("author").items = authorItems()
        // A CategoryState with neither flag set tells the screen that this row's cards changed.
        val state = CategoryState("author")
        onCategoryStateChange?.invoke(state)
    }

    fun onCreateLandscape() {
        createLandscapeRequest.dispatch(CreateLandscapeRequest(AlertData()))
    }

    /**
     * The button and the link both raise the same create request.
     */
    fun onCreateButtonClick() = onCreateLandscape()

    fun onCreateLinkClick() = onCreateLandscape()

    /**
     * A photo from the camera.
     */
    fun onCreateLandscapePrimary() {
        onAction?.invoke(ActionEvent(2))
    }

    /**
     * A photo from the gallery.
     */
    fun onCreateLandscapeSecondary() {
        onAction?.invoke(ActionEvent(4))
    }

    fun onActivityResult(result: ActivityResult) {
        // Imports only for request code 4 with an OK result and a url; every other result is
        // ignored.
        if (result.requestCode == 4 && result.resultCode == ResultCodes.OK) result.url?.let { importLandscape(it) }
    }

    fun onPhotoTaken(uri: String) {
        importLandscape(uri)
    }

    fun onPhotoEdited(requestCode: Int, result: yq.PhotoResult?) {
        // A null result or null uri imports nothing; requestCode is not checked.
        result?.uri?.let { importLandscape(it) }
    }

    /**
     * The photo becomes a landscape of the user's: copied into the repository, shown in "author" and picked.
     */
    private fun importLandscape(uri: String) {
        // Progress shows until the task's finish handler runs.
        onProgress?.invoke(ServiceInfo(true))
        val task = LandscapeImportTask(uri)
        // addOnce runs the handler for this task's finish a single time.
        task.onFinishSignal.addOnce {
            onProgress?.invoke(ServiceInfo(false))
            val landscapeId = task.getResult()
            if (landscapeId == null) {
                // A failed import shows the task's error message, or "Error" when there is none,
                // and leaves the selection unchanged.
                onToast?.invoke(ToastMessage(task.error?.message ?: Strings.translate("Error"), false))
                return@addOnce
            }
            // Rebuilds the author row so the new landscape has a card, then selects it, which
            // reports result 10.
            reloadAuthor()
            select(landscapeId)
        }
        task.start()
    }

    fun onActionHandled(action: ActionEvent) {}

    fun onSurpriseItemSelected(id: String) {
        onToast?.invoke(ToastMessage(Strings.translate("Surprise") + ": " + id, false))
    }

    fun onMenuItemClick(menuId: Int) {}

    fun onConfirm() {
        // Cleared after running, so one confirmation runs the action at most once.
        pendingConfirm?.invoke()
        pendingConfirm = null
    }

    fun onOptionSelected(position: Int) {
        // Does nothing when no card has been long-pressed.
        val item = longClicked ?: return
        // Position 0 is "Info"; any other position shows all the cards of that card's category.
        if (position == 0) {
            onItemInfoClick(item)
            return
        }
        // Uses the card's own categoryId, so a card from the current row resolves to the current
        // row.
        val category = category(item.categoryId)
        // Encodes each card with categoryId, landscapeId and title, the keys that
        // LandscapeCategoriesFragment reads back from "categoryItem".
        val json = JsonArray(category.items.map {
            JsonObject(mapOf("categoryId" to JsonPrimitive(it.categoryId), "landscapeId" to JsonPrimitive(it.landscapeId), "title" to JsonPrimitive(it.title)))
        })
        val params = LaunchParams()
        params.putString("categoryItem", json.toString())
        // Iterates over a copy, so a listener may add or remove listeners during the call.
        for (listener in ArrayList(listeners)) listener(params)
    }

    fun onRetry() {
        // Rebuilds every row, which resets edit modes and marks cards selected again from the
        // current selection.
        buildCategories()
        onRefresh?.invoke()
    }

    fun onProgressCancel() {
        // Only hides the progress indicator.
        onProgress?.invoke(ServiceInfo(false))
    }

    fun onHintDismissed() {}

    fun onCategoryItemsDragStart() {}

    fun onCategoriesDragStart() {}

    fun onConfigurationChanged() {
        onRefresh?.invoke()
    }

    fun onThumbnailsInvalidated() {
        onRefresh?.invoke()
    }

    fun onResume() {}

    fun onHidden() {}

    fun onShown() {}

    fun onDestroyView() {}

    fun onToolbarBack() {
        // When back only leaves edit mode, the organizer stays open; otherwise it finishes with
        // result 11.
        if (!onBackPressed()) resultListener?.invoke(LandscapeOrganizerResult(11, false))
    }

    fun onToolbarOption(optionId: Int) {}

    /**
     * Leaves edit mode; outside it, back is not consumed here.
     */
    fun onBackPressed(): Boolean {
        // Only the first category found in edit mode is closed on each press.
        val editing = categories.value?.find { it.editMode } ?: return false
        onCategoryHeaderClick(editing)
        return true
    }

    fun saveState(params: LaunchParams) {
        // start reads this key back when it is given saved state.
        params.putString("selectedLandscapeId", selection.getLandscapeId())
    }

    /**
     * Request codes 123 and 124 tell the storage alert and the editor alert apart; both ask only
     * for storage.
     */
    fun getStoragePermissionAlert(): PermissionAlert = permissionAlert(123)

    fun getEditorPermissionAlert(): PermissionAlert = permissionAlert(124)

    private fun permissionAlert(requestCode: Int) = PermissionAlert(
        requestCode, arrayOf(PermissionType.STORAGE), Strings.translate("Storage access is required"),
        object : PermissionCallback {
            // Reloads the author row whatever the grant results are.
            override fun onResult(grantResults: IntArray) = reloadAuthor()
        },
    )

    override fun onDispose() {
        // Clears only these three callbacks; the other callbacks keep their values.
        resultListener = null
        onRefresh = null
        onAction = null
    }

    companion object {
        /**
         * The location is "locationId" of the arguments, else the selected one.
         */
        fun createParams(args: LaunchParams): OrganizerParams =
            OrganizerParams(args.getString("locationId") ?: YoModel.locationManager.resolveCurrentLocation())
    }
}
