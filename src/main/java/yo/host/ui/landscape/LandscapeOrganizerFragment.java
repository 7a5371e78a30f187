/*
 * Shows the landscape organizer. It is a vertical list of category rows, and most rows hold their
 * own horizontal list or two-row grid of landscape cards. User input goes to
 * LandscapeOrganizerViewModel, and the fragment draws what the view model publishes. createView
 * builds the views, loaders and adapters, obtains the view model and subscribes to its signals and
 * callbacks; onViewCreated then starts the view model with the launch arguments and any saved
 * state. Each bound category row registers its inner RecyclerView in categoryLists under the
 * category id, and thumbnail, item-state and scroll updates use that map to reach the right inner
 * adapter. Activities are launched with their action id as request code, and onActivityResult
 * passes the results back to the view model.
 */
package yo.host.ui.landscape;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ak.IconLoader;
import ak.LandscapeThumbnailLoader;
import ak.ThumbnailLoaderBase;

import views.ViewUtils;

import cj.Ids;
import cj.Layouts;

import ck.BannerAdController;

import ed.ScreenUtils;

import ej.LandscapeSharer;
import ej.StatusAdapter;

import config.BuildFlags;

import fk.PermissionCallback;
import fk.PermissionType;

import util.Checks;

import hb.BitmapLoader;
import bundles.BundleMapper;
import hb.DayUtils;
import hb.DrawableUtils;
import permissions.PermissionIntents;
import bundles.StationBundleMapper;
import hb.ToastDuration;

import hq.Anims;
import hq.Colors;
import hq.Dimens;
import hq.Drawables;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jb.ListUtils;

import kotlin.Unit;

import locale.Strings;

import app.ui.ActivityResultController;
import app.ui.BaseFragment2;
import app.ui.ListItem;
import app.ui.SaveRestoreStep;
import app.ui.StoragePermissionWizard;
import app.ui.StoragePermissionWizard.StoragePermissionResult;

import mj.NetworkState;

import nj.OrganizerParams;

import tracking.ErrorTracker;

import oj.OfflineController;

import state.AppState;

import features.BuildFeatures;

import web.Browser;

import qj.CreateLandscapeDialog;
import qj.OptionsDialog;
import qj.ProgressDialogBuilder;

import ri.CategoryItemsDiff;

import rj.BaseViewHolder;
import rj.CategoryHolder;
import rj.HeaderItemViewHolder;
import rj.HeaderViewHolder;
import rj.ItemHolder;
import rj.ToolbarController;
import rj.ToolbarListener;

import rs.core.MpLoggerKt;
import rs.core.event.EventListener;
import rs.core.event.Signal;
import rs.core.task.TaskEvent;
import rs.lib.mp.pixi.Size;

import launch.LaunchParams;

import sj.CreateLandscapeHint;

import screen.ActivityResult;
import ui.AlertData;
import sr.AlertOption;
import sr.ActionEvent;
import sr.LoadStatus;
import sr.PermissionAlert;
import sr.Result;
import ui.ServiceInfo;
import sr.ToastMessage;

import tj.CategoryState;
import tj.CategoryViewItem;
import tj.CreateLandscapeRequest;
import tj.CreateLandscapeState;
import tj.CurrentLandscapeState;
import tj.ItemScrollState;
import tj.ItemState;
import tj.LandscapeOrganizerViewModel;
import tj.LandscapeViewItem;
import tj.ProgressDialogState;
import tj.ToolbarOption;
import tj.ToolbarState;

import tm.PermissionController;

import ui.ResultCodes;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import vi.BannerViewHolder;
import vi.CategoryActionListener;
import vi.CreateLandscapeListener;
import vi.CreateLandscapeViewHolder;
import vi.ItemActions;
import vi.LandscapeItemViewHolder;
import vi.RandomItemListener;
import vi.RandomViewHolder;

import vm.CameraIntents;
import vm.PhotoFiles;

import vq.PhotoEditorIntents;

import runtime.AppLogger;
import wa.Device;

import wm.PickerIntents;

import xj.ItemCache;

import xm.ActivityResultReader;

import app.main.LandscapeOpenTask;
import app.main.LandscapeTasks;
import app.main.ListDialogs;
import app.main.OverflowMenuAdapter;

import yj.IconDecorator;

import yo.app.R;
import yo.host.ui.landscape.card.LandscapeCardActivity;
import yo.host.ui.landscape.card.LandscapeCardDialogActivity;
import yo.host.ui.landscape.view.CategoryActionsView;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.landscape.saf.LandscapeSafRepository;
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuItem;
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi;
import yo.ui.view.ProgressView;

import yq.PhotoResult;

import zj.CardSize;
import zj.ToolbarMenu;

/**
 * Landscape organizer fragment. Manages landscapes categories list.
 */
public class LandscapeOrganizerFragment extends BaseFragment2 {

	private View rootView;
	/**
	 * Progress dialog currently on screen, or null. It is nulled by the dialog's own dismiss
	 * signal and when the view model hides it.
	 */
	private AlertDialog dialog;
	private Toolbar toolbar;

	static {
		// Runs once when the class loads, before any view is inflated, so AppCompat can load
		// vector drawables referenced from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Shown by showLoading and hidden by hideLoadingView; its cancel signal is routed to the view
	 * model's onProgressCancel.
	 */
	private ProgressView progressView;

	/**
	 * Its height is the viewport height that scrollToCategory uses to compute row offsets.
	 */
	private View contentSection;

	private RecyclerView recyclerView;
	private ToolbarController toolbarController;
	/**
	 * Outer adapter of the category list: categoryAdapter first, then the status adapter, so
	 * category positions are the same in both.
	 */
	private ConcatAdapter concatAdapter;
	private CategoryAdapter categoryAdapter;
	/**
	 * Vertical manager of the outer list, kept for offset scrolls such as
	 * scrollToPositionWithOffset.
	 */
	private LinearLayoutManager layoutManager;
	/**
	 * Reacts to create-landscape state changes by rebinding the "create_landscape" row. It scrolls
	 * that row into view first when the state asks for it. It does nothing for a null state, for
	 * categories not yet loaded, or when that row is absent from the list.
	 */
	private EventListener categoriesListener = new EventListener() {
		public void onStateChange(CreateLandscapeState event) {
			if (event == null) {
				return;
			}
			List<CategoryViewItem> categories = (List<CategoryViewItem>) viewModel.getCategories().getValue();
			if (categories == null) {
				return;
			}
			int bannerIndex = ListUtils.indexOf(categories, new ListUtils.Matcher() {
				@Override
				protected boolean matches() {
					return "create_landscape".equals(((CategoryViewItem) item).id);
				}
			});
			if (bannerIndex < 0) {
				return;
			}
			if (event.scrollIntoView) {
				// The row's top is placed cardSize pixels below the list's top; with a 300 px card
				// it lands 300 px down.
				layoutManager.scrollToPositionWithOffset(bannerIndex, cardSize);
			}
			categoryAdapter.notifyItemChanged(bannerIndex);
		}

		@Override
		public void onEvent(Object event) {
			// The raw signal payload is cast here, so the signal must carry CreateLandscapeState
			// values.
			onStateChange((CreateLandscapeState) event);
		}
	};
	/**
	 * Storage-permission wizard created by showLandscapeDialog; its result goes through
	 * onDialogResult.
	 */
	private StoragePermissionWizard dialogController;
	/**
	 * Custom title and icon view added to the toolbar in createView. Until then it is null, and
	 * the toolbar-building methods return early.
	 */
	private View actionBarView = null;

	/**
	 * Shared by every inner category list, so card view holders recycled by one row can be reused
	 * by another.
	 */
	private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
	/**
	 * Maps a category id to the inner RecyclerView currently showing that category.
	 * CategoryViewHolder.bind writes it, and a removed category loses its entry. A missing id
	 * means the row is not bound, and thumbnail, item and scroll updates for it are skipped.
	 */
	private final Map<String, RecyclerView> categoryLists = new HashMap<>();
	/**
	 * Pixel size of a square card from CardSize.compute. It sizes the cards and the loaders and
	 * feeds the scroll offsets.
	 */
	private int cardSize;
	private BannerAdController adsManager;
	/**
	 * True while the card activity launched by startCardActivity is open, so onStop keeps ads
	 * running and onStart skips the banner refresh. onResume resets it, and so does hiding the
	 * fragment.
	 */
	private boolean returningFromCard;
	/**
	 * Edit buttons disabled on press; onResume re-enables each one and empties the list.
	 */
	private List<View> pendingViews = new ArrayList<>();
	private Drawable rowBackground;
	private Drawable forwardIcon;
	private PermissionController permissionHelper;
	private ActivityResultController activityResultHandler;
	private OfflineController offlineController = new OfflineController();
	private LandscapeSharer sharer;
	/**
	 * Destination of the camera photo taken for request code 2. It is saved in the instance state
	 * under "extra_photo_file_uri" and cleared once the result is read.
	 */
	private Uri photoUri;
	private IconLoader iconLoader;
	/**
	 * Hint currently shown for the create-landscape row; while it is non-null, showHint does not
	 * open another.
	 */
	private MaterialShowcaseView showcase;
	/**
	 * Banner holders keyed by their adapter position, filled each time bindHolder binds a banner.
	 */
	private SparseArray<BannerViewHolder> categoryViews = new SparseArray<>();
	private LandscapeThumbnailLoader thumbnailLoader;
	/**
	 * Created lazily by createItemActions and shared by all card holders of all inner lists.
	 */
	private ItemActions itemActions;
	/**
	 * Forwards the primary and secondary buttons of a category's edit actions to the view model.
	 */
	private final CategoryActionListener actionListener = new CategoryActionListener() {

		@Override
		public void onPrimaryAction() {
			viewModel.onCategoryPrimaryAction();
		}

		@Override
		public void onSecondaryAction() {
			viewModel.onCategorySecondaryAction();
		}
	};
	/**
	 * Forwards card clicks from the random row to the view model.
	 */
	private final RandomItemListener itemListener = new RandomItemListener() {
		@Override
		public void onItemClick(int categoryIndex, LandscapeViewItem item) {
			viewModel.onItemClick(categoryIndex, item);
		}
	};
	/**
	 * Links the create-landscape row holder to the view model. It also shows and hides the
	 * showcase hint, keeping at most one on screen.
	 */
	private final CreateLandscapeListener headerListener = new CreateLandscapeListener() {
		// Runs when the hint closes. It tells the view model, if one is still attached, and clears
		// showcase so a later showHint can open a new hint. It returns null to satisfy the Kotlin
		// Unit callback type.
		private Unit dismiss() {
			if (viewModel != null) {
				viewModel.onHintDismissed();
			}
			showcase = null;
			return null;
		}

		@Override
		public void showHint(View view) {
			if (showcase != null) {
				return;
			}
			// The dismiss callback is bound before show, so a hint closed at any time clears
			// showcase.
			showcase = CreateLandscapeHint.show(requireActivity(), view, () -> dismiss());
			showcase.show(requireActivity());
		}

		@Override
		public void onCreateLandscape() {
			viewModel.onCreateLandscape();
		}

		@Override
		public void hideHint() {
			if (showcase != null) {
				showcase.hide();
			}
		}

		@Override
		public CreateLandscapeState getState() {
			return (CreateLandscapeState) viewModel.getCreateLandscapeState().getValue();
		}

		@Override
		public void onPrimaryClick() {
			viewModel.onCreateLandscapePrimary();
		}

		@Override
		public void onSecondaryClick() {
			viewModel.onCreateLandscapeSecondary();
		}
	};
	private LandscapeOrganizerViewModel viewModel;
	/**
	 * actionEvent is dispatched with null just before each view model action is handled;
	 * resultEvent likewise before each activity result is processed.
	 */
	public Signal actionEvent = new Signal();
	public Signal resultEvent = new Signal();

	/**
	 * Last item scroll request. It is kept so a category row bound later can still apply the
	 * scroll in its bind.
	 */
	private ItemScrollState scrollState;
	/**
	 * Becomes true once the pending scroll in scrollState has been done or judged unnecessary,
	 * which stops every later bind from repeating it. onItemScrollStateChanged resets it for each
	 * new request.
	 */
	private boolean scrollPending;

	public LandscapeOrganizerFragment() {
		setLogTag("LandscapeOrganizerFragment");
	}


	/**
	 * Rebinds the card at the event position in the inner list of the item's category. If that row
	 * is not registered in categoryLists, it only logs.
	 */
	private void onThumbnailReady(ThumbnailLoaderBase.ThumbnailReadyEvent event) {
		int itemIndex = event.position;
		LandscapeViewItem item = event.item;
		RecyclerView list = this.categoryLists.get(item.categoryId);
		if (list == null) {
			AppLogger.infof("LandscapeOrganizerFragment", "onThumbnailReady: list NOT found for %s", item.categoryId);
			return;
		}
		list.getAdapter().notifyItemChanged(itemIndex);
	}


	/**
	 * Shown when the sky eraser activity cannot be started; OK just closes it.
	 */
	private void showFeatureMissingDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
		dialog.setTitle(Strings.get("Error"));
		dialog.setMessage(Strings.get("Feature is missing"));
		dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> onDialogIgnore(dialog1, which));
		dialog.show();
	}


	private void retryLoad() {
		viewModel.onRetry();
	}

	/**
	 * Asks once per request code: while a request with the same code is pending, a repeat call
	 * only logs. The answer returns through onRequestPermissionsResult to the callback registered
	 * for that code in createView.
	 */
	private void requestStoragePermission(PermissionAlert alertData) {
		if (permissionHelper.isRequestPending(alertData.requestCode)) {
			AppLogger.info("LandscapeOrganizerFragment", "showPermissionDialog: permission dialog already shown");
			return;
		}
		// Only the first listed permission is checked; any type other than STORAGE throws.
		if (alertData.permissions[0] == PermissionType.STORAGE) {
			permissionHelper.request(alertData.requestCode, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
		} else {
			throw new RuntimeException("Unsupported permission " + alertData.permissions[0]);
		}
	}


	/**
	 * Callback for the view model's progress info: visible info shows the progress view, anything
	 * else hides it. It returns null to satisfy the Kotlin Unit type.
	 */
	private Unit onLoadingState(ServiceInfo serviceInfo) {
		if (serviceInfo.isVisible) {
			showLoading(serviceInfo);
			return null;
		}
		hideLoadingView();
		return null;
	}

	private void showLoading(ServiceInfo serviceInfo) {
		// Cleared first and addOnce, and hideLoadingView calls removeAll, so each visible spell of
		// the progress view holds at most the listener added by the last call.
		this.progressView.onCancel.removeAll();
		this.progressView.onCancel.addOnce(() -> onProgressCancel());
		ViewUtils.setVisible(this.progressView, serviceInfo.isVisible);
		String defaultMessage = Strings.get("Please wait...");
		CharSequence message = defaultMessage;
		// TextUtils.isEmpty treats null and "" alike, so either one keeps the "Please wait..."
		// text.
		if (!TextUtils.isEmpty(serviceInfo.text)) {
			message = serviceInfo.text.toString();
		}
		this.progressView.setText(message);
		this.progressView.setCancelable(serviceInfo.isCancelable);
	}

	/**
	 * Removing all cancel listeners here means a later cancel tap cannot reach the view model
	 * after the view is hidden.
	 */
	private void hideLoadingView() {
		this.progressView.setVisibility(View.GONE);
		this.progressView.onCancel.removeAll();
	}

	private void onProgressCancel() {
		viewModel.onProgressCancel();
	}


	/**
	 * View model refresh hook: rebuilds the whole outer list from the current categories.
	 */
	private Unit refreshAdapter() {
		refreshCategories();
		return null;
	}

	/**
	 * The adapter first copies the view model's list, then every row is rebound, with no diffing.
	 */
	private void refreshCategories() {
		categoryAdapter.updateItems();
		categoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Explains that storage access is needed and offers to open the app's system settings. The
	 * given request code goes to startActivityForResult, so the return from settings arrives in
	 * onActivityResult with that code, for example 18 from the permission callback.
	 */
	private void showStoragePermissionDialog(Integer requestCode) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
		dialog.setMessage(Strings.get("YoWindow needs an access to the Storage to restore the landscapes.") + " " + Strings.get("Enable Storage access in YoWindow system settings."));
		dialog.setPositiveButton(Strings.format("Open {0}", Strings.appName()), (dialog1, which) -> openSettings(requestCode, dialog1, which));
		dialog.create().show();
	}


	/**
	 * Title changes from the view model become the activity title.
	 */
	private static void showMessage(LandscapeOrganizerFragment result, String s) {
		result.setActivityTitle(s);
	}


	/**
	 * Shows the surprise menu of the selected landscape, with one row per menu child, using its
	 * emoji as the title and its localized label. With no selection it does nothing. A missing
	 * manifest throws in develop builds and is reported otherwise. A missing menu is reported
	 * outside test builds, while in a test build the null reaches requireNonNull and throws.
	 */
	private void showSurpriseMenu() {
		String id = this.viewModel.getSelection().getLandscapeId();
		if (id == null) {
			return;
		}
		// Throws if the selected id is not in LandscapeInfoCollection.
		LandscapeInfo landscapeInfo = Objects.requireNonNull(LandscapeInfoCollection.getOrNull(id));
		if (!landscapeInfo.hasManifest) {
			if (BuildFlags.isDevelop) {
				throw new IllegalStateException("Landscape manifest missing for " + landscapeInfo.getId());
			} else {
				ErrorTracker.report(new IllegalStateException("Landscape manifest missing for " + landscapeInfo.getId()));
				return;
			}
		}
		LandscapeSurpriseMenuUi surpriseMenu = landscapeInfo.getManifest().getSurpriseMenuUi();
		if (surpriseMenu == null && !BuildFlags.isTest) {
			ErrorTracker.report(new IllegalStateException("Surprise menu missing"));
			return;
		}
		Objects.requireNonNull(surpriseMenu);
		List<LandscapeSurpriseMenuItem> items = surpriseMenu.getChildren();
		List<ListItem> dataItems = new ArrayList<>(items.size());
		for (int i = 0; i < items.size(); i++) {
			LandscapeSurpriseMenuItem item = items.get(i);
			ListItem dataItem = new ListItem(item.id, null, Strings.get(item.label));
			dataItem.title = item.getEmoji();
			dataItems.add(dataItem);
		}
		FragmentActivity activity = requireActivity();
		// Rows are built in the same order as items, so the clicked index maps straight back to
		// the menu child passed on to onSurpriseMenuItemClicked.
		ListDialogs.create(activity, new OverflowMenuAdapter(activity, dataItems), (index) -> {
			return onSurpriseMenuItemClicked(items, (Integer) index);
		}).show();
	}

	/**
	 * Passes the chosen child's id, not its index, to the view model.
	 */
	private Unit onSurpriseMenuItemClicked(List<LandscapeSurpriseMenuItem> items, Integer index) {
		String id = items.get(index).id;
		viewModel.onSurpriseItemSelected(id);
		return null;
	}


	private void onToolbarStateChanged(ToolbarState state) {
		this.toolbarController.update(state);
	}


	/**
	 * The dismiss signal nulls the field, so updateProgressDialog does not dismiss a dialog that
	 * is already gone.
	 */
	private void showProgressDialog(AlertData alertData) {
		ProgressDialogBuilder dialog = new ProgressDialogBuilder(requireActivity());
		dialog.onDismiss.addOnce(() -> clearDialog());
		this.dialog = dialog.create(((ProgressDialogState) alertData).text);
		this.dialog.show();
	}


	/**
	 * Wraps onCategoryStateChanged for the view model's Kotlin callback, which needs a Unit
	 * result.
	 */
	private Unit handleCategoryState(CategoryState request) {
		onCategoryStateChanged(request);
		return null;
	}

	/**
	 * Rebinds every row whose category id is "banner". The positions come from the view model's
	 * list and are used on the outer adapter, where categoryAdapter comes first.
	 */
	private void refreshBannerItems() {
		forEachBanner(index -> notifyItemAt((Integer) index));
	}

	/**
	 * Calls back with each banner index; with categories not loaded it calls nothing.
	 */
	private void forEachBanner(IndexCallback callback) {
		if (viewModel.getCategories().getValue() != null) {
			List<CategoryViewItem> categories = (List<CategoryViewItem>) viewModel.getCategories().getValue();
			for (int i = 0; i < categories.size(); i++) {
				if ("banner".equals(categories.get(i).id)) {
					callback.accept(i);
				}
			}
		}
	}

	private void notifyItemAt(Integer position) {
		recyclerView.getAdapter().notifyItemChanged(position.intValue());
	}

	/**
	 * Scrolls the row at categoryPosition to the item index carried by the state, for the
	 * updated-category path.
	 */
	private void onScrollToItemRequest(final int categoryPosition, final CategoryState state) {
		scrollToItem(categoryPosition, state.itemIndex);
	}


	private void stopAds() {
		adsManager.stop();
	}


	private boolean onMenuItemSelected(MenuItem item) {
		return onMenuItemClicked(item);
	}


	/**
	 * Gives every direct child of the toolbar a transparent background after the menu is rebuilt.
	 */
	private void tintToolbarChildren() {
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof TextView) {
				child.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent));
			}
			child.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent));
		}
	}


	/**
	 * Yes in the confirm dialog; No and cancel do nothing.
	 */
	private void onConfirmDialogYes(DialogInterface dialog, int which) {
		this.viewModel.onConfirm();
	}


	private static void onNoClick(DialogInterface dialog, int which) {
	}

	/**
	 * Category row with a title header, edit actions, a "create" link and an inner card list. View
	 * type 2 uses a two-row horizontal grid; any other type uses a single horizontal row. The
	 * inner list shares the fragment's view pool.
	 */
	private class CategoryViewHolder extends CategoryHolder {
		private final RecyclerView list;
		private final TextView title;
		private final View header;
		private final CategoryActionsView actions;
		private final ImageView more;
		private final ImageView newBadge;
		private final TextView link;
		private int orientation;
		private final int type;

		CategoryViewHolder(View view, int type) {
			super(view);
			// Orientation when the holder was created, compared in bind to spot a rotation while
			// in edit mode.
			this.orientation = view.getContext().getResources().getConfiguration().orientation;
			this.link = view.findViewById(R.id.link);
			this.more = view.findViewById(R.id.more);
			this.more.setImageDrawable(LandscapeOrganizerFragment.this.forwardIcon);
			this.newBadge = view.findViewById(R.id.iv_new);
			this.type = type;
			this.header = view.findViewById(R.id.header_section);
			this.title = view.findViewById(R.id.title);
			this.actions = view.findViewById(R.id.actions_container);
			this.list = view.findViewById(R.id.list);
			// The arguments give two spans and orientation 0, which is horizontal, so cards fill
			// two rows and scroll sideways.
			this.list.setLayoutManager(type == 2 ? new YoGridLayoutManager(view.getContext(), 2, 0, false) : new LinearLayoutManager(view.getContext(), 0, false) {
				@Override
				public View onInterceptFocusSearch(View focused, int direction) {
					// For D-pad focus: right on the last card and left on the first return the
					// focused view, so focus stays in the row. Up and down return null, so normal
					// focus search moves to another row. Other moves use the default search.
					int position = this.getPosition(focused);
					if (position == this.getItemCount() - 1 && direction == View.FOCUS_RIGHT) {
						return focused;
					}
					if (position == 0 && direction == View.FOCUS_LEFT) {
						return focused;
					}
					if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
						return null;
					}
					return super.onInterceptFocusSearch(focused, direction);
				}
			});
			this.list.setRecycledViewPool(LandscapeOrganizerFragment.this.viewPool);
			this.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
				private int lastState;

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// freeze the outer list while a category list is scrolled
					if (!LandscapeOrganizerFragment.this.recyclerView.isComputingLayout()) {
						// The outer list stays frozen while the inner list is dragged or settling
						// and unfreezes at idle. The call is skipped while the outer list is
						// computing layout.
						LandscapeOrganizerFragment.this.recyclerView.setLayoutFrozen(newState != RecyclerView.SCROLL_STATE_IDLE);
					}
					// lastState drops repeats of the same state, so onCategoryItemsDragStart is
					// sent once per move into dragging.
					if (this.lastState == newState) {
						return;
					}
					if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
						LandscapeOrganizerFragment.this.viewModel.onCategoryItemsDragStart();
					}
					this.lastState = newState;
				}
			});
		}

		@Override
		public int getViewType() {
			return this.type;
		}

		@Override
		public void bind(final int categoryIndex, final CategoryViewItem category) {
			// Reads the current orientation at bind time; a change while in edit mode resets the
			// actions view and updates the stored orientation.
			int currentOrientation = LandscapeOrganizerFragment.this.requireContext().getResources().getConfiguration().orientation;
			if (orientation != currentOrientation && category.editMode) {
				// orientation changed while in edit mode
				actions.reset();
				this.orientation = currentOrientation;
			}

			String labelPrefix = "";
			// Debug builds add a storage-backend suffix to the "author" label; the combined text
			// is what Strings.get looks up.
			if (BuildFlags.isDebug && category.id.equals("author"))
			{
				if (YoModel.INSTANCE.getLandscapeManager().getDiskRepo() instanceof LandscapeSafRepository) {
					labelPrefix = " (SAF)";
				} else {
					labelPrefix = " (FILES)";
				}
			}
			this.title.setText(Strings.get(category.label + labelPrefix));

			// The header is tappable and shows the forward arrow only for an expandable category,
			// off TV, while the selection is not locked.
			boolean customizationAvailable = category.isExpandable && !Device.isTv && !viewModel.getSelection().isLocked;
			ViewUtils.setVisible(this.more, customizationAvailable);

			if (customizationAvailable) {
				// The listener is set only when customisation is available, and cleared otherwise,
				// so a recycled header keeps no click listener from an earlier category.
				header.setOnClickListener(view -> onItemClick(category, view));
			} else {
				header.setOnClickListener(null);
			}

			// event
			boolean newBadgeEnabled = category.isNew;
			newBadge.setVisibility(newBadgeEnabled ? View.VISIBLE : View.GONE);

			// edit mode
			boolean wasInEditMode = ViewUtils.isVisible(this.actions);
			ViewUtils.setVisible(this.actions, category.editMode);
			if (category.editMode) {
				actions.bind(categoryIndex, category, actionListener);
				actions.setListener(() -> onEditPressed());
			} else if (wasInEditMode) {
				actions.clearReferences();
			}

			// The link text and listener are set only while the link is shown.
			this.link.setVisibility(category.showCreateLink ? View.VISIBLE : View.GONE);
			if (category.showCreateLink) {
				String text = Strings.get("Create high quality landscapes");
				SpannableString ss = new SpannableString(text);
				ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
				this.link.setText(ss);
				link.setOnClickListener(view -> onLinkClick(view));
			}
			// Three cases. With no adapter yet, one is created and the list is registered under
			// the id. With the same category id, the items are diffed so existing cards animate in
			// place. With a different id, the recycled row now shows another category: it is
			// re-registered and fully rebound, and the old id's map entry goes.
			String oldCategoryId = (String) this.list.getTag();
			// The tag holds the category id this row last showed; recycleHolder uses it as the key
			// for the saved scroll state.
			this.list.setTag(category.id);
			RecyclerView.Adapter categoryItemsAdapter = this.list.getAdapter();
			if (this.list.getAdapter() == null) {
				categoryItemsAdapter = LandscapeOrganizerFragment.this.new CategoryItemsAdapter(category);
				LandscapeOrganizerFragment.this.categoryLists.put(category.id, this.list);
				this.list.setAdapter(categoryItemsAdapter);
			} else if (category.id.equals(oldCategoryId)) {
				((CategoryItemsAdapter) categoryItemsAdapter).updateCategory(category);
			} else {
				LandscapeOrganizerFragment.this.categoryLists.remove(oldCategoryId);
				LandscapeOrganizerFragment.this.categoryLists.put(category.id, this.list);
				((CategoryItemsAdapter) categoryItemsAdapter).setCategory(category);
			}
			// Item animations stay off for the inner list.
			this.list.setItemAnimator(null);
			// Finishes a scroll that arrived before this row was bound. For example, a request for
			// item 8 of category "x" that found no list for "x" leaves scrollPending false, so
			// binding "x" now scrolls to item 8.
			if (!scrollPending) {
				ItemScrollState pendingState = scrollState;
				if (pendingState != null && category.id.equals(pendingState.categoryId)) {
					scrollPending = true;
					scrollToItem(categoryIndex, pendingState.itemIndex);
				}
			}
		}

		private void onLinkClick(View view) {
			viewModel.onCreateLinkClick();
		}


		/**
		 * Header taps reach the view model only when customisation is available, since the
		 * listener is set only then.
		 */
		private void onItemClick(final CategoryViewItem category, View view) {
			viewModel.onCategoryHeaderClick(category);
		}


		/**
		 * The pressed edit button stays disabled until the fragment's next onResume, which
		 * re-enables every view in pendingViews.
		 */
		private Unit onEditPressed() {
			actions.getEdit().setEnabled(false);
			LandscapeOrganizerFragment.this.pendingViews.add(actions.getEdit());
			return null;
		}

		/**
		 * Category id last bound to this row, or null before the first bind.
		 */
		public Object getTag() {
			return list.getTag();
		}
	}

	/**
	 * Card adapter for one category's inner list. Items flagged isHeader get the header view type
	 * and all others the card type. The category can be swapped with a full rebind or a diffed
	 * update.
	 */
	private class CategoryItemsAdapter extends RecyclerView.Adapter {
		private CategoryViewItem category;
		private final int typeItem = 0;
		private final int typeHeaderItem = 1;

		CategoryItemsAdapter(CategoryViewItem category) {
			this.category = category;
		}

		@Override
		public int getItemCount() {
			return this.category.items.size();
		}

		@Override
		public int getItemViewType(int position) {
			if (((LandscapeViewItem) category.items.get(position)).isHeader) {
				return typeHeaderItem;
			}
			return typeItem;
		}

		@Override
		public ItemHolder onCreateViewHolder(ViewGroup parent, int type) {
			if (type == typeHeaderItem) {
				View view = HeaderViewHolder.Companion.createView(cardSize, parent);
				return new HeaderItemViewHolder(view, createItemActions());
			}
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(Layouts.landscape_item, parent, false);
			View cardView = view.findViewById(Ids.thumbnail);
			ViewGroup.LayoutParams cardLayoutParams = cardView.getLayoutParams();
			cardLayoutParams.width = Math.round(cardSize);
			cardLayoutParams.height = Math.round(cardSize);
			view.getLayoutParams().width = Math.round(cardSize);
			// On TV the card can take focus in touch mode, so D-pad navigation can land on it.
			if (Device.isTv) {
				view.setFocusableInTouchMode(true);
			}
			LandscapeItemViewHolder holder = new LandscapeItemViewHolder(view, createItemActions());
			holder.setSelectedBackground(rowBackground);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
			ItemHolder pickerHolder = (ItemHolder) holder;
			pickerHolder.bind(index, category, (LandscapeViewItem) category.items.get(index));
		}

		/**
		 * Used when the row now shows another category or its items are replaced; every card is
		 * rebound.
		 */
		public void setCategory(CategoryViewItem category) {
			this.category = category;
			notifyDataSetChanged();
		}

		public void updateCategory(CategoryViewItem category) {
			// The diff runs against the old category before the field is replaced. The field is
			// set before dispatch, so the rebinds that follow read the new items.
			DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CategoryItemsDiff(this.category, category));
			this.category = category;
			result.dispatchUpdatesTo(this);
		}
	}


	private void onDialogCancel(DialogInterface dialog) {
	}


	private void onCreateClick(View button) {
		this.viewModel.onCreateButtonClick();
	}


	/**
	 * Sharer loading hook; false hides the progress view, but a cancel listener is still added.
	 */
	private Unit showLoadingFlag(Boolean isLoading) {
		showLoading(new ServiceInfo(isLoading.booleanValue()));
		return null;
	}


	/**
	 * A null error message falls back to the localized "Error".
	 */
	private Unit showErrorMessage(String message) {
		showToast(new ToastMessage(message == null ? Strings.get("Error") : message, false));
		return null;
	}

	/**
	 * Launches with request code 17; such results reach the view model in onActivityResult but
	 * match no case in its switch.
	 */
	private Unit startActivityFromIntent(Intent intent) {
		startActivityForResult(intent, 17);
		return null;
	}

	/**
	 * Index picked in the options dialog, passed to the view model as the chosen option.
	 */
	private Unit setCategoryPosition(Integer position) {
		this.viewModel.onOptionSelected(position);
		return null;
	}

	private void onDialogResult(StoragePermissionResult result) {
		// Only an OK result counts as starting over; any other result passes false.
		applyUserChoice(result == StoragePermissionResult.OK);
	}


	private void onRetryDialogClick(PermissionAlert alertData, DialogInterface dialog, int which) {
		requestStoragePermission(alertData);
	}


	private static void onDialogIgnore(DialogInterface dialog, int which) {
	}


	private static void onNegativeClick(DialogInterface dialog, int which) {
	}


	/**
	 * Opens this app's system settings page and waits for the return under the given request code.
	 */
	private void openSettings(Integer requestCode, DialogInterface dialog, int which) {
		startActivityForResult(Checks.appSettingsIntent(requireActivity()), requestCode.intValue());
	}


	private void clearDialog() {
		dialog = null;
	}


	/**
	 * Skips the update when the same bitmap instance is already shown, so repeated loads do not
	 * reset the image.
	 */
	private void updateActionBarIcon(Bitmap bitmap) {
		if (actionBarView == null) {
			return;
		}
		ImageView icon = actionBarView.findViewById(R.id.image);
		if (icon.getDrawable() instanceof BitmapDrawable &&
				((BitmapDrawable) icon.getDrawable()).getBitmap() == bitmap) {
			return;
		}
		MpLoggerKt.p("LandscapeOrganizerFragment", "updating action bar icon to " + bitmap);
		icon.setImageBitmap(bitmap);
	}


	/**
	 * When offline, the offline controller is shown instead, and its continue callback later
	 * reaches onOfflineContinue through onAdFinished.
	 */
	private void applyUserChoice(boolean startOver) {
		if (NetworkState.isOffline()) {
			offlineController.show();
		} else {
			viewModel.onPermissionWizardResult(startOver);
		}
	}


	private Unit handleStoragePermission(PermissionAlert request) {
		requestStoragePermission(request);
		return null;
	}


	private Unit onAdFinished() {
		viewModel.onOfflineContinue();
		return null;
	}


	private Unit showLoadingFromBool(Boolean loading) {
		showLoading(ServiceInfo.Companion.fromFlag(loading));
		return null;
	}


	/**
	 * Listeners on actionEvent are told before the action is launched.
	 */
	private Unit onActionChosen(ActionEvent action) {
		actionEvent.dispatch(null);
		handleAction(action);
		return null;
	}


	/**
	 * Null data is ignored. Visible data opens a new progress dialog; hidden data dismisses the
	 * current one and clears the field.
	 */
	private void updateProgressDialog(AlertData alertData) {
		if (alertData == null) {
			return;
		}
		if (alertData.isVisible) {
			showProgressDialog(alertData);
		} else {
			if (this.dialog != null) {
				this.dialog.dismiss();
			}
			this.dialog = null;
		}
	}


	private Unit showMessageResult(ToastMessage messageResult) {
		showToast(messageResult);
		return null;
	}

	private void showToast(ToastMessage message) {
		// longDuration chooses between the long and short toast lengths.
		int duration = ToastDuration.toDuration(message.longDuration);
		Toast.makeText(getActivity(), message.text, duration).show();
	}


	private Unit scrollToCategoryResult(Integer position) {
		scrollToCategory(position, false);
		return null;
	}


	private Unit onItemScrollStateChangedResult(ItemScrollState state) {
		onItemScrollStateChanged(state);
		return null;
	}

	/**
	 * Stores the request for later binds and clears scrollPending so it can run again. An
	 * immediate request runs now; any other is posted to the list's message queue and runs after
	 * the current frame's work, once rows may be laid out.
	 */
	private void onItemScrollStateChanged(ItemScrollState state) {
		AppLogger.infof("LandscapeOrganizerFragment", "onItemScrollStateChanged: state=%s", state);
		this.scrollState = state;
		this.scrollPending = false;
		Runnable runnable = () -> applyItemScrollState(state);
		if (state.immediate) {
			runnable.run();
		} else {
			this.recyclerView.post(runnable);
		}
	}

	/**
	 * Skipped once the fragment has no activity. The category index comes from the view model's
	 * list and is -1 if the id is absent, which sends scrollToCategory to the top. The row is
	 * scrolled into view only on request, and the item scroll is then always tried.
	 */
	private void applyItemScrollState(ItemScrollState state) {
		if (getActivity() == null) {
			AppLogger.info("LandscapeOrganizerFragment", "onItemScrollStateChanged: skipping cause activity is null!");
			return;
		}
		int categoryIndex = ListUtils.indexOf((List) viewModel.getCategories().getValue(), new CategoryIdMatcher(this, state));
		if (state.scrollCategory) {
			scrollToCategory(categoryIndex, state.centered);
		}
		scrollToItem(categoryIndex, state.itemIndex);
	}


	private Unit updateProgressDialogResult(ProgressDialogState event) {
		updateProgressDialog(event);
		return null;
	}


	private Unit showConfirmDialogResult(AlertData alertData) {
		showConfirmDialog(alertData);
		return null;
	}

	/**
	 * Nothing is shown for null or hidden data; Yes calls onConfirm, while No and cancel do
	 * nothing.
	 */
	private void showConfirmDialog(AlertData alertData) {
		if (alertData != null && alertData.isVisible) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(alertData.message);
			builder.setPositiveButton(Strings.get("Yes"), (di, which) -> onConfirmDialogYes(di, which));
			builder.setNegativeButton(Strings.get("No"), (di, which) -> onNoClick(di, which));
			Dialog confirmDialog = builder.create();
			confirmDialog.setOnCancelListener(di -> onDialogCancel(di));
			confirmDialog.show();
		}
	}

	/**
	 * Only showing is supported; hidden data throws, and the dialog is tagged
	 * "create_landscape_dialog" in the child fragment manager.
	 */
	private void showCreateLandscapeDialog(AlertData alertData) {
		if (!alertData.isVisible) {
			throw new IllegalArgumentException("Not supported");
		}
		new CreateLandscapeDialog().show(getChildFragmentManager(), "create_landscape_dialog");
	}

	/**
	 * The options must be present; the picked index goes to onOptionSelected.
	 */
	private void showOptionsDialog(AlertData alertData) {
		AlertOption[] options = alertData.options;
		Objects.requireNonNull(options);
		OptionsDialog.create(requireActivity(), options, index -> setCategoryPosition(index)).show();
	}

	/**
	 * Offers Retry, which calls requestStoragePermission again with the same alert, or Cancel,
	 * which does nothing.
	 */
	private void onPermissionDenied(PermissionAlert alertData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		String title = Strings.get(Strings.get("Landscapes"));
		builder.setMessage(Strings.get(alertData.message)).setCancelable(true).setTitle(title)
				.setNegativeButton(Strings.get("Cancel"), (di, which) -> onNegativeClick(di, which))
				.setPositiveButton(Strings.get("Retry"), (di, which) -> onRetryDialogClick(alertData, di, which));
		builder.create().show();
	}


	private Unit showLandscapeDialogResult(SaveRestoreStep request) {
		showLandscapeDialog(request);
		return null;
	}

	/**
	 * A new result controller for code 15 replaces activityResultHandler, so onActivityResult lets
	 * it consume results first. The wizard's single result then goes to applyUserChoice.
	 */
	private void showLandscapeDialog(SaveRestoreStep request) {
		ActivityResultController controller = activityResultHandler = new ActivityResultController(15);
		dialogController = new StoragePermissionWizard(this, controller);
		dialogController.getResultEvent().addOnce(result -> onDialogResult((StoragePermissionResult) result));
		dialogController.start(request);
	}


	private void onCurrentLandscapeChanged(CurrentLandscapeState current) {
		AppLogger.infof("LandscapeOrganizerFragment", "onCurrentLandscapeSectionStatChange: %s", current);
		// The menu is cleared before the early returns, so it stays empty until the view model is
		// restored and the current landscape has a visible toolbar.
		Menu menu = toolbar.getMenu();
		menu.clear();
		AppCompatActivity activity = (AppCompatActivity) requireActivity();
		if (actionBarView == null) return;
		TextView title = actionBarView.findViewById(R.id.text);
		ImageView icon = actionBarView.findViewById(R.id.image);
		if (!(Boolean) viewModel.isRestored.getValue()) {
			// model is not restored yet
			title.setText(Strings.get("Landscapes"));
			return;
		}
		// No current landscape: generic title and no icon.
		if (current == null) {
			title.setText(Strings.get("Landscapes"));
			ViewUtils.setVisible(icon, false);
			return;
		}
		ToolbarState toolbarState = current.getToolbarState();
		if (!toolbarState.isVisible) {
			return;
		}

		// Re-populate the menu items in the action bar
		FragmentActivity context = requireActivity();
		// Unlike onCreateOptionsMenu, all options are added, and each item's click goes straight
		// to onMenuItemClicked.
		List<ToolbarOption> options = toolbarState.menu.getOptions();
		for (int i = 0; i < options.size(); i++) {
			ToolbarOption option = options.get(i);
			MenuItem item = option.isIcon ? ToolbarMenu.Companion.addIconItem(context, menu, toolbarState, option.id) : ToolbarMenu.Companion.addTextItem(context, menu, toolbarState, option.id);
			item.setOnMenuItemClickListener(item1 -> onMenuItemSelected(item1));
		}

		// The item's own title is used only when showTitle is set; otherwise the generic
		// "Landscape" is shown. The icon arrives later through iconLoader and updateActionBarIcon.
		LandscapeViewItem item = current.getItem();
		if (item != null && item.showTitle) {
			title.setText(item.title);
		} else {
			title.setText(Strings.get("Landscape"));
		}
		if (item != null) {
			ViewUtils.setShown(icon, true);
			this.iconLoader.loadIcon(item);
		}
		ToolbarMenu.Companion.finish(menu);
		tintToolbarChildren();
	}


	/**
	 * Grid layout manager whose only change is turning off predictive item animations.
	 */
	public static class YoGridLayoutManager extends GridLayoutManager {

        public YoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

		public YoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		/**
		 * Returning false stops RecyclerView from running the extra pre-layout pass that
		 * predictive animations need.
		 */
		@Override
		public boolean supportsPredictiveItemAnimations () {
			return false;
		}
    }


	/**
	 * Outer adapter of category rows. It keeps its own copy of the categories, refreshed by
	 * updateItems, and picks a view holder from each category. Inner list scroll states are saved
	 * by category id when a row is recycled and restored on the next bind of that id, so
	 * horizontal positions survive recycling.
	 */
	private class CategoryAdapter extends RecyclerView.Adapter {
		private final Map savedLayoutStates = new HashMap<String, Parcelable>();
		private List<CategoryViewItem> categories;
		/**
		 * Inflated on first use and then reused by every create-landscape holder this adapter
		 * makes.
		 */
		private View headerView;

		public CategoryAdapter(List<CategoryViewItem> categories) {
			this.categories = categories;
		}

		@Override
		public int getItemCount() {
			return this.categories.size();
		}

		/**
		 * Searches the adapter's copy, not the view model's list; it returns -1 when the id is
		 * absent.
		 */
		public int findCategoryIndex(final String id) {
			return ListUtils.indexOf(this.categories, new ListUtils.Matcher() {
				@Override
				protected boolean matches() {
					return ((CategoryViewItem) item).id.equals(id);
				}
			});
		}

		@Override
		public int getItemViewType(int position) {
			CategoryViewItem category = this.categories.get(position);
			if (category.isHeader) {
				return 4;
			}
			if (category.id.equals("current")) {
				return 8;
			}
			if (category.id.equals("create_landscape")) {
				return 7;
			}
			if (category.id.equals("random")) {
				return 5;
			}
			if (category.id.equals("banner")) {
				return 6;
			}
			if (category.listType == 0) {
				return 2;
			} else {
				return 1;
			}
		}

		@Override
		public long getItemId(int position) {
			// With stable ids and the ISOLATED_STABLE_IDS config, the concat adapter remaps these
			// ids so they cannot clash with the status adapter's.
			return this.categories.get(position).stableId();
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (viewType == 4) {
				View header = inflater.inflate(Layouts.category_header_item, parent, false);
				return new HeaderViewHolder(header, cardSize);
			}
			if (viewType == 7) {
				if (this.headerView == null) {
					headerView = inflater.inflate(Layouts.create_landscape_item, parent, false);
				}
				View actionsSection = headerView;
				CreateLandscapeViewHolder controller = new CreateLandscapeViewHolder(actionsSection, headerListener);
				// The holder gets the activity only through a weak reference, so it does not keep
				// the activity alive.
				controller.setActivity(new WeakReference<>(LandscapeOrganizerFragment.this.getActivity()));
				return controller;
			}
			if (viewType == 5) {
				View itemView = inflater.inflate(Layouts.random_category_item, parent, false);
				return new RandomViewHolder(itemView, itemListener);
			}
			if (viewType == 6) {
				View view = inflater.inflate(R.layout.banner_category_view_item, parent, false);
				return new BannerViewHolder(view, adsManager);
			}
			View view = inflater.inflate(R.layout.landscape_category_view_item, parent, false);
			return new CategoryViewHolder(view, viewType);
		}

		/**
		 * Banner holders release their ad. Category rows save the inner layout manager's state
		 * under the category id they last showed.
		 */
		public void recycleHolder(final BaseViewHolder holder) {
			if (holder instanceof BannerViewHolder) {
				((BannerViewHolder) holder).release();
			} else if (holder instanceof CategoryViewHolder) {
				CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
				RecyclerView.LayoutManager layoutManager = categoryViewHolder.list.getLayoutManager();
				Objects.requireNonNull(layoutManager);
				Parcelable layoutState = layoutManager.onSaveInstanceState();
				this.savedLayoutStates.put((String) categoryViewHolder.getTag(), layoutState);
			}
			super.onViewRecycled(holder);
		}

		public void updateItems() {
			// With the view model gone, the failure is reported and the old list kept.
			if (viewModel == null) {
				ErrorTracker.report(new IllegalStateException("View model destroyed already"));
				return;
			}
			List<CategoryViewItem> categories = (List<CategoryViewItem>) viewModel.getCategories().getValue();
			// A copy is taken so later changes to the view model's list do not reach the adapter
			// until the next updateItems and notify.
			List<CategoryViewItem> newList = new ArrayList(categories.size());
			newList.addAll(categories);
			AppLogger.infof("LandscapeOrganizer::CategoryAdapter", "updateItems: categories before %d, after %d", this.categories.size(),
					categories.size());
			this.categories = newList;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			bindHolder((BaseViewHolder) holder, position);
		}

		/**
		 * Records banner positions, leaves holders that report view type 0 unbound, and only
		 * refreshes the create-landscape holder. For category rows the saved inner scroll state is
		 * restored before bind, so a pending item scroll run from bind takes precedence over the
		 * restored position.
		 */
		public void bindHolder(final BaseViewHolder view, final int position) {
			if (view instanceof BannerViewHolder) {
				LandscapeOrganizerFragment.this.categoryViews.put(position, (BannerViewHolder) view);
			}
			if (view.getViewType() == 0) {
				return;
			}
			if (view instanceof CreateLandscapeViewHolder) {
				((CreateLandscapeViewHolder) view).refresh();
				return;
			}

			if (view instanceof CategoryViewHolder) {
				CategoryViewHolder categoryViewHolder = (CategoryViewHolder) view;
				String id = this.categories.get(position).id;
				if (savedLayoutStates.containsKey(id)) {
					RecyclerView.LayoutManager layoutManager = categoryViewHolder.list.getLayoutManager();
					Objects.requireNonNull(layoutManager);
					layoutManager.onRestoreInstanceState((Parcelable) savedLayoutStates.get(id));
				}
			}
			if (view instanceof CategoryHolder) {
				CategoryHolder holder = (CategoryHolder) view;
				holder.bind(position, this.categories.get(position));
			}
		}

		@Override
		public void onViewRecycled(final RecyclerView.ViewHolder holder) {
			recycleHolder((BaseViewHolder) holder);
		}
	}

	private void handleAction(ActionEvent action) {
		// Launches the activity for the action id, which also serves as the request code, so
		// results return under the same id, for example 2 for the camera photo and 16 for the
		// card. Ids with no case here are only reported, and every action is reported to
		// onActionHandled after launching.
		int type = action.id;
		if (type == 2) {
			takePhoto(action);
		} else if (type == 3) {
			startCameraIntent(type);
		} else if (type == 4) {
			startGalleryPicker(action);

		} else if (type == 6) {
			startLandscapeEditor(action);

		} else if (type == 7) {
			startPhotoEditor(action);
		} else if (type == 9) {
			startSkyEraser(action);
		} else if (type == 10) {
			Browser.open(requireActivity(), Uri.parse(action.url));
		} else if (type == 11 || type == 12 || type == 13) {
			startCreateActivity(type);
		} else if (type == 16) {
			startCardActivity(action);
		}
		this.viewModel.onActionHandled(action);
	}

	private interface IndexCallback {
		void accept(Object index);
	}

	/**
	 * Scrolls the inner list of a row so a card is visible. Items 0 and 1 never need it, and
	 * neither does an item that fits on screen per canFitItems. When row 0 is asked and a "native"
	 * list is registered with a grid, the column is used: item 9 in two rows is column 4. A
	 * skipped scroll still sets scrollPending.
	 */
	private void scrollToItem(int categoryIndex, int itemIndex) {
		AppLogger.infof("LandscapeOrganizerFragment", "scrollToItem: %d -> %d", categoryIndex, itemIndex);
		if (this.getActivity() == null) {
			return;
		}
		boolean scrollNeeded = true;
		if (itemIndex < 2 || canFitItems(itemIndex)) {
			scrollNeeded = false;
		}
		RecyclerView nativeList;
		if (categoryIndex == 0 && (nativeList = this.categoryLists.get("native")) != null
				&& nativeList.getLayoutManager() instanceof GridLayoutManager) {
			int testItemIndex = itemIndex / 2;
			if (testItemIndex < 2 || canFitItems(testItemIndex)) {
				this.scrollPending = true;
				AppLogger.info("LandscapeOrganizerFragment", "scrollToItem: scroll NOT needed");
				return;
			}
		} else if (!scrollNeeded) {
			this.scrollPending = true;
			AppLogger.info("LandscapeOrganizerFragment", "scrollToItem: scroll NOT needed");
			return;
		}

		// The category comes from the view model's list; without a registered inner list the
		// request returns, and scrollPending stays false so the row's bind retries.
		CategoryViewItem category = (CategoryViewItem) ((List) viewModel.getCategories().getValue()).get(categoryIndex);
		RecyclerView categoryList = this.categoryLists.get(category.id);
		if (categoryList == null) {
			AppLogger.info("LandscapeOrganizerFragment", "scrollToItem: category NOT loaded yet");
			return;
		}
		AppLogger.infof("LandscapeOrganizerFragment", "scrollToItem: category=%s", categoryList.getTag());
		int count = categoryList.getAdapter().getItemCount();
		// The last card only needs to come into view, so a plain scroll is used. Other cards start
		// half a card from the row's left edge, for example 150 px for a 300 px card.
		if (itemIndex == count - 1) {
			categoryList.scrollToPosition(itemIndex);
		} else {
			this.scrollPending = true;
			LinearLayoutManager layoutManager = (LinearLayoutManager) categoryList.getLayoutManager();
			layoutManager.scrollToPositionWithOffset(itemIndex, Math.round(this.cardSize / 2.0f));
		}
	}


	/**
	 * Does this many items fit into data area of display?
	 */
	private boolean canFitItems(int fitItemCount) {
		// Slots per screen are screenWidth divided by card plus spacing; an index needs index+1
		// slots. With 1080 px, 16 px spacing and 300 px cards there are 3 slots, so index 2 fits
		// and index 3 does not.
		int screenWidth = ScreenUtils.getSize(requireActivity())[0];
		int offset = getResources().getDimensionPixelSize(Dimens.item_spacing);
		return fitItemCount + 1 <= screenWidth / (offset + Math.round(this.cardSize));
	}

	/**
	 * Row 0 or a missing index (-1) scrolls the list to the top. Otherwise the offset puts the
	 * row's bottom at the viewport bottom: 1600 px content, a 400 px row and 16 px spacing give an
	 * offset of 1184. An unmeasured row is estimated at cardSize plus 50 dp. With delay set, the
	 * row's top goes to mid-viewport.
	 */
	private void scrollToCategory(int categoryIndex, boolean delay) {
		AppLogger.infof("LandscapeOrganizerFragment", "scrollToCategory: %d", categoryIndex);
		FragmentActivity activity = this.getActivity();
		Checks.checkNotNull(activity, "Activity is null");
		if (activity == null) {
			ErrorTracker.report(new IllegalStateException("Activity is null"));
			return;
		}
		if (categoryIndex <= 0) {
			this.recyclerView.scrollToPosition(0);
			return;
		}
		int heightAdjustment = this.cardSize + DayUtils.dpToPx(activity, 50);
		View categoryView = this.recyclerView.getLayoutManager().findViewByPosition(categoryIndex);
		if (categoryView != null && categoryView.getHeight() > 0) {
			heightAdjustment = getResources().getDimensionPixelSize(Dimens.item_spacing) + categoryView.getHeight();
		}
		int offset = contentSection.getHeight() - heightAdjustment;
		if (delay) {
			// half of the viewport height as offset
			offset = contentSection.getHeight() / 2;
		}
		layoutManager.scrollToPositionWithOffset(categoryIndex, offset);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		resultEvent.dispatch(null);
		if (this.activityResultHandler != null &&
				this.activityResultHandler.onActivityResult(requestCode, resultCode, data, null)) {
			return;
		}

		ActivityResult result = new ActivityResult(requestCode, ResultCodes.fromAndroid(resultCode));
		ActivityResultReader.read(result, data);
		this.viewModel.onActivityResult(result);

		// check for cancellation
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {

			case 2:
				// The photo lands at the uri chosen in takePhoto; without it, for example after a
				// lost state, the result is ignored, and the field is cleared so a later result
				// cannot reuse it.
				if (this.photoUri == null) {
					return;
				}
				this.viewModel.onPhotoTaken(this.photoUri.toString());
				this.photoUri = null;
				break;
			case 7:
			// Photo editor (7) and sky eraser (9) return their output the same way, and the
			// request code tells the view model which one finished.
			case 9:
				PhotoResult photoResult = PhotoEditorIntents.parseResult(data);
				this.viewModel.onPhotoEdited(requestCode, photoResult);
				break;
			case 16:
				// The card result carries the returned data uri as url and the extras as launch
				// params.
				ActivityResult cardResult = new ActivityResult(requestCode, ResultCodes.fromAndroid(resultCode));
				if (data.getData() != null) {
					cardResult.url = data.getData().toString();
				}

				Bundle bundle = data.getExtras();
				cardResult.setParams(new LaunchParams(BundleMapper.toMap(bundle)));
				this.viewModel.onLandscapeCardResult(cardResult);
				break;
		}

	}


	/**
	 * Menu id 16 shares the current landscape. Local or content-URL landscapes are opened by a
	 * task that returns an intent; others are shared through sharer. Any handled id is also
	 * reported to the view model. With no current item, nothing is handled.
	 */
	private boolean onMenuItemClicked(MenuItem item) {
		int menuId = item.getItemId();
		LandscapeViewItem landscapeItem = ((CurrentLandscapeState) viewModel.currentLandscape.getValue()).getItem();
		if (landscapeItem == null) {
			return false;
		}
		if (menuId == 16) {
			if (LandscapeInfo.isLocal(landscapeItem.landscapeId) || LandscapeInfo.isContentUrl(landscapeItem.landscapeId)) {
				LandscapeInfo info = Objects.requireNonNull(LandscapeInfoCollection.getOrNull(landscapeItem.landscapeId));
				LandscapeOpenTask downloadTask = LandscapeTasks.Companion.createOpenTask(info);
				downloadTask.onFinishSignal.addOnce((event) -> startLandscapeIntent(downloadTask, event));
				downloadTask.start();
				return true;
			}
			// The sharer callbacks are set again before each share, so they always point to this
			// fragment's handlers.
			sharer.onLoadingChange = value -> showLoadingFlag(value);
			sharer.onError = value -> showErrorMessage(value);
			sharer.onIntent = value -> startActivityFromIntent(value);
			sharer.share(landscapeItem);
		} else if (menuId == 2) {
			showSurpriseMenu();
		}
		this.viewModel.onMenuItemClick(menuId);
		return true;
	}


	/**
	 * Runs when the open task finishes; without a result intent nothing is launched. The intent is
	 * started with request code 17.
	 */
	private void startLandscapeIntent(LandscapeOpenTask downloadTask, TaskEvent event) {
		Intent intent = downloadTask.getResultIntent();
		if (intent != null) {
			startActivityForResult(intent, 17);
		}
	}


	/**
	 * One instance is built on first use and shared by all cards. Item clicks are dropped while
	 * the fragment is not visible, for example when hidden, while long clicks, info clicks and
	 * thumbnail loads always pass through.
	 */
	private ItemActions createItemActions() {
		if (this.itemActions == null) {
			this.itemActions = new ItemActions() {
				@Override
				public void onItemClick(int categoryIndex, LandscapeViewItem item) {
					if (!isVisible()) {
						return;
					}
					viewModel.onItemClick(categoryIndex, item);
				}

				@Override
				public boolean onItemLongClick(int categoryIndex, LandscapeViewItem item) {
					return viewModel.onItemLongClick(categoryIndex, item);
				}

				@Override
				public void onItemInfoClick(LandscapeViewItem item) {
					viewModel.onItemInfoClick(item);
				}

				@Override
				public void loadThumbnail(int categoryIndex, LandscapeViewItem item, ImageView imageView) {
					thumbnailLoader.load(categoryIndex, item, imageView);
				}
			};
		}
		return this.itemActions;
	}


	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation result = super.onCreateAnimation(transit, enter, nextAnim);

		// 8194 is FragmentTransaction.TRANSIT_FRAGMENT_CLOSE. The close transition is replaced by
		// a 10 ms exit animation whose end stops the ads; other transitions keep the default
		// result.
		if (transit == 8194) {
			result = AnimationUtils.loadAnimation(getActivity(), Anims.exit);
			result.setDuration(10L);
			result.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					stopAds();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}
		return result;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		ActionBar supportActionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
		Objects.requireNonNull(supportActionBar);
		supportActionBar.setDisplayShowTitleEnabled(false);
		if (actionBarView == null) {
			return;
		}
		TextView title = actionBarView.findViewById(R.id.text);
		ImageView icon = actionBarView.findViewById(R.id.image);
		if (!(Boolean) viewModel.isRestored.getValue()) {
			title.setText(Strings.get("Landscapes"));
			return;
		}
		CurrentLandscapeState current = (CurrentLandscapeState) viewModel.currentLandscape.getValue();
		if (current == null) {
			title.setText(Strings.get("Landscapes"));
			ViewUtils.setVisible(icon, false);
			return;
		}
		ToolbarState toolbarState = current.getToolbarState();
		if (!toolbarState.isVisible) {
			return;
		}
		FragmentActivity context = requireActivity();
		List<ToolbarOption> options = toolbarState.menu.getOptions();
		for (int i = 0; i < options.size() && menu.size() < 3; i++) {
			ToolbarOption option = options.get(i);
			if (option.isIcon) {
				ToolbarMenu.Companion.addIconItem(context, menu, toolbarState, option.id);
			} else {
				ToolbarMenu.Companion.addTextItem(context, menu, toolbarState, option.id);
			}
		}
		LandscapeViewItem item = current.getItem();
		if (item != null && item.showTitle) {
			title.setText(item.title);
		} else {
			title.setText(Strings.get("Landscape"));
		}
		if (item != null) {
			ViewUtils.setShown(icon, true);
			this.iconLoader.loadIcon(item);
		}
		ToolbarMenu.Companion.finish(menu);
		tintToolbarChildren();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewModel.onConfigurationChanged();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolbarController = new ToolbarController((AppCompatActivity) requireActivity());
		adsManager = new BannerAdController(getArguments().getBoolean("enable_personalized_ads", true));
		adsManager.setPlacement("landscapes");
		adsManager.setTestMode(BuildFlags.isTest);
		FragmentActivity context = requireActivity();
		sharer = new LandscapeSharer(context);
	}


	@Override
	public void onDestroyView() {
		viewModel.onDestroyView();
		((AppCompatActivity) requireActivity()).setSupportActionBar(null);
		if (thumbnailLoader != null) {
			thumbnailLoader.setEnabled(false);
			thumbnailLoader.dispose();
			thumbnailLoader = null;
		}
		pendingViews.clear();
		this.viewModel.onItemStateChange.removeAll();
		this.viewModel.getToolbarState().removeAll();
		this.viewModel.currentLandscape.removeAll();
		this.viewModel.createLandscapeRequest.removeAll();
		this.viewModel.optionsDialog.removeAll();
		this.viewModel.onTitleChange.removeAll();
		this.viewModel.showStorageSettings.removeAll();
		this.viewModel.getCreateLandscapeState().remove(this.categoriesListener);
		this.sharer.dispose();
		this.adsManager.dispose();
		this.offlineController.dispose();
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		AppLogger.infof("LandscapeOrganizerFragment", "onHiddenChanged: %s", hidden);
		if (this.viewModel == null) {
			return;
		}
		if (hidden) {
			this.returningFromCard = false;
			this.viewModel.onHidden();
		} else {
			requireActivity().invalidateOptionsMenu();
			this.refreshBannerItems();
			this.viewModel.onShown();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (this.permissionHelper == null) {
			return;
		}
		if (this.permissionHelper.isRequestPending(requestCode) || this.permissionHelper.hasRequest(requestCode)) {
			this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		String message = "Unexpetcted permission result for RC=" + requestCode;
		Checks.check(this.permissionHelper.isRequestPending(requestCode), message);
		ErrorTracker.report(new Exception(message));
	}

	@Override
	public void onResume() {
		super.onResume();
		this.returningFromCard = false;
		this.viewModel.onResume();
		for (int i = 0; i < this.pendingViews.size(); i++) {
			this.pendingViews.get(i).setEnabled(true);
		}
		this.pendingViews.clear();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LaunchParams params = new LaunchParams();
		viewModel.saveState(params);
		outState.putAll(StationBundleMapper.toBundle(params.toMap()));
		if (this.photoUri != null) {
			outState.putParcelable("extra_photo_file_uri", this.photoUri);
		}
	}

	/**
	 * The editor is started from the given fragment, with actionId as request code, so the result
	 * returns to that fragment.
	 */
	public static void startPhotoActivity(Fragment fragment, Uri photoUri, int actionId, Bundle extras) {
		Context context = fragment.requireContext();
		Intent intent = PhotoEditorIntents.create(context, photoUri, extras);
		fragment.startActivityForResult(intent, actionId);
	}

	/**
	 * Action params are required; the action url is the input photo, and action.id (7) brings the
	 * result to case 7.
	 */
	private void startPhotoEditor(ActionEvent action) {
		LaunchParams params = action.params;
		Objects.requireNonNull(params);
		Bundle extras = StationBundleMapper.toBundle(params.toMap());
		Uri inputFile = Uri.parse(action.url);
		startPhotoActivity(this, inputFile, action.id, extras);
	}


	private void startCameraIntent(int actionId) {
		startActivityForResult(PickerIntents.create(), actionId);
	}


	/**
	 * The destination uri is created and stored before the camera starts, so onActivityResult can
	 * read it under code 2; if no uri can be made, only an error toast appears.
	 */
	private void takePhoto(ActionEvent action) {
		Uri uri = PhotoFiles.createUri(requireContext());
		if (uri == null) {
			Toast.makeText(requireActivity(), Strings.get("Error"), Toast.LENGTH_SHORT).show();
			return;
		}
		this.photoUri = uri;
		startActivityForResult(CameraIntents.create(requireContext(), uri), action.id);
	}


	/**
	 * The intent is limited to this app's package. Any exception while starting is reported and
	 * the feature-missing dialog is shown. action.id is 9, so the result lands in case 9.
	 */
	private void startSkyEraser(ActionEvent action) {
		Intent intent = new Intent("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO");
		intent.setPackage(this.requireContext().getPackageName());
		intent.setData(Uri.parse(action.url));

		LaunchParams params = action.params;
		Objects.requireNonNull(params);
		Bundle extras = StationBundleMapper.toBundle(params.toMap());
		intent.putExtras(extras);
		try {
			startActivityForResult(intent, action.id);
		} catch (Exception e) {
			ErrorTracker.report(e);
			showFeatureMissingDialog();
		}
	}

	/**
	 * Resolves the "landscapeId" param to its info, which must exist, and opens it with a task;
	 * the task's result intent is launched under action.id.
	 */
	private void startLandscapeEditor(ActionEvent action) {
		LaunchParams params = action.params;
		Objects.requireNonNull(params);
		LandscapeInfo info = LandscapeInfoCollection.getOrNull(params.getString("landscapeId"));
		Objects.requireNonNull(info);
		LandscapeOpenTask task = LandscapeTasks.Companion.createOpenTask(info);
		task.onFinishSignal.addOnce(signal -> startActivityAfterTask(task, action, signal));
		task.start();
	}

	private void startActivityAfterTask(LandscapeOpenTask task, ActionEvent action, TaskEvent signal) {
		final Intent intent = task.getResultIntent();
		if (intent != null) {
			startActivityForResult(intent, action.id);
		}
	}

	/**
	 * Gallery selection returns under action.id (4).
	 */
	private void startGalleryPicker(ActionEvent action) {
		Intent intent = PermissionIntents.createGalleryIntent();
		startActivityForResult(intent, action.id);
	}


	private void onCategoryStateChanged(final CategoryState state) {
		if (state.updated) {
			// category is added or changed
			AppLogger.infof("LandscapeOrganizerFragment", "onCategoryStateChanged: updating %s category view", state.categoryId);
			// The index is looked up after updateItems, in the new list; a category that the old
			// list lacks is inserted, one that it has is rebound.
			boolean added = this.categoryAdapter.findCategoryIndex(state.categoryId) == -1;
			this.categoryAdapter.updateItems();
			int position = this.categoryAdapter.findCategoryIndex(state.categoryId);
			if (added) {
				this.categoryAdapter.notifyItemInserted(position);
			} else {
				this.categoryAdapter.notifyItemChanged(position);
			}
			if (state.itemIndex != -1) {
				this.recyclerView.post(() -> onScrollToItemRequest(position, state));
			}
		} else if (state.removed) {
			// category is deleted
			AppLogger.infof("LandscapeOrganizerFragment", "onCategoryStateChanged: removing category %s", state.categoryId);
			// A deleted category rebinds all rows and drops its inner list from categoryLists.
			this.categoryAdapter.updateItems();
			this.categoryAdapter.notifyDataSetChanged();
			this.categoryLists.remove(state.categoryId);
		} else {
			// category items update
			RecyclerView list = this.categoryLists.get(state.categoryId);
			if (list == null) {
				return;
			}
			final CategoryItemsAdapter adapter = (CategoryItemsAdapter) list.getAdapter();
			Objects.requireNonNull(adapter);
			List<CategoryViewItem> categories = (List<CategoryViewItem>) viewModel.getCategories().getValue();
			if (categories == null) {
				AppLogger.warning("LandscapeOrganizerFragment", "onCategoryStateChanged: categories NOT loaded");
				ErrorTracker.reportMessage("categories NOT loaded");
				return;
			}
			int categoryIndex = ListUtils.indexOf(categories, new ListUtils.Matcher() {
				@Override
				protected boolean matches() {
					return ((CategoryViewItem) item).id.equals(state.categoryId);
				}
			});
			CategoryViewItem category = categoryIndex >= 0 ? categories.get(categoryIndex) : null;
			if (category == null) {
				AppLogger.warning("LandscapeOrganizerFragment", "onCategoryStateChanged: category NOT found");
				ErrorTracker.reportMessage("category NOT found");
				return;
			}
			adapter.setCategory(category);
			int itemIndex = ListUtils.indexOf(category.items, new ListUtils.Matcher() {
				@Override
				protected boolean matches() {
					return ((LandscapeViewItem) item).selected;
				}
			});
			if (itemIndex != -1) {
				scrollToItem(categoryIndex, itemIndex);
			}
		}
	}

	@Override
	public void onStop() {
		// Ads keep running while the card activity is on top, since returningFromCard is set when
		// it starts.
		if (!this.returningFromCard) {
			stopAds();
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!this.returningFromCard) {
			this.refreshBannerItems();
		}
	}

	@Override
	public boolean consumesBackPress() {
		AppLogger.info("LandscapeOrganizerFragment", "doBackPressed");
		return viewModel.onBackPressed();
	}

	@Override
	public void onDetachContent() {
		this.toolbarController.dispose();
		if (this.permissionHelper != null) {
			this.permissionHelper.dispose();
			this.permissionHelper = null;
		}
		if (this.viewModel != null) {
			this.viewModel.getCreateLandscapeState().remove(this.categoriesListener);
			this.viewModel.dispose();
			this.viewModel = null;
		}
		iconLoader.onBitmapReady.removeAll();
	}

	private void startCardActivity(ActionEvent action) {
		// Large screens open the card as a dialog activity; either way the result returns under
		// code 16 and ads are not stopped meanwhile.
		this.returningFromCard = true;
		Intent intent;
		if (AppState.instance.isLargeScreen()) {
			intent = new Intent(this.getActivity(), LandscapeCardDialogActivity.class);
		} else {
			intent = new Intent(this.getActivity(), LandscapeCardActivity.class);
		}
		intent.putExtras(StationBundleMapper.toBundle(action.params.toMap()));
		startActivityForResult(intent, action.id);
	}

	/**
	 * Ids 11, 12 and 13 all open the document picker and are told apart by the request code.
	 */
	private void startCreateActivity(final int actionId) {
		Intent intent = PermissionIntents.createDocumentIntent();
		startActivityForResult(intent, actionId);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Insets are handled only when the device supports edge-to-edge layout.
		if (BitmapLoader.supportsEdgeToEdge(requireContext())) {
			ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> onApplyWindowInsets(v, windowInsets));
		}

		offlineController.onContinue = () -> onAdFinished();
		offlineController.onLoadingChange = (value) -> showLoadingFromBool(value);

		Bundle args = requireArguments();
		LaunchParams launchParams = new LaunchParams(BundleMapper.toMap(args));
		// The view model was created in createView; start gets the launch arguments and, after a
		// recreation, the saved state as restore request.
		OrganizerParams initRequest = LandscapeOrganizerViewModel.Companion.createParams(launchParams);
		LaunchParams restoreRequest = savedInstanceState == null ? null : new LaunchParams(BundleMapper.toMap(savedInstanceState));
		viewModel.start(initRequest, restoreRequest);
		if (savedInstanceState != null && savedInstanceState.containsKey("extra_photo_file_uri")) {
			photoUri = (Uri) savedInstanceState.getParcelable("extra_photo_file_uri");
		}
		// Forces onCreateOptionsMenu to build the toolbar against the started view model.
		requireActivity().invalidateOptionsMenu();
	}

	private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
		// The top inset of the system bars and display cutout becomes the top padding of the
		// toolbar spacer and of the categories container. The insets are returned unconsumed, so
		// child views still receive them.
		Insets topInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
				| WindowInsetsCompat.Type.displayCutout());

		View contentLayout = findActivityView(R.id.toolbar_top_spacing);
		contentLayout.setPadding(contentLayout.getPaddingLeft(), topInsets.top, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
		contentLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), Colors.toolbar_background));

		contentLayout = findActivityView(R.id.landscape_categories_fragment);
		contentLayout.setPadding(contentLayout.getPaddingLeft(), topInsets.top, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());

		return windowInsets;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.landscape_organizer_fragment_layout, container, false);
		AppCompatActivity activityBase = (AppCompatActivity) requireActivity();
		toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(view -> toolbarController.onBack());
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_v);
		View actionBarView = getLayoutInflater().inflate(R.layout.landscape_organizer_actionbar, container, false);
		this.actionBarView = actionBarView;
		TextView textView = actionBarView.findViewById(R.id.text);
		textView.setText(Strings.get("Landscapes"));
		ImageView image = actionBarView.findViewById(R.id.image);
		ViewUtils.setShown(image, false);
		toolbar.addView(actionBarView);
		((Button) this.rootView.findViewById(Ids.create_button)).setOnClickListener(button -> onCreateClick(button));

		// create permission controller
		permissionHelper = new PermissionController(this);
		// Code 123 handles storage requests; denial either reopens the explanation with Retry or,
		// when no rationale can be shown, points to settings with code 18.
		permissionHelper.register(123, new PermissionCallback() {
			@Override
			public void onResult(int[] grantResults) {
				if (grantResults.length == 0) {
					// Request was cancelled
					return;
				}
				PermissionAlert alertData = viewModel.getStoragePermissionAlert();
				// 0 is PackageManager.PERMISSION_GRANTED. On a denial for good (no rationale to show
				// for the requested permission), the dialog pointing to settings is shown.
				if (grantResults[0] == 0) {
					alertData.callback.onResult(grantResults);
				} else if (!Checks.shouldShowRationale(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
					showStoragePermissionDialog(18);
				} else {
					LandscapeOrganizerFragment.this.onPermissionDenied(alertData);
				}
			}
		});
		// Code 124 serves the editor request; any denial shows the Retry dialog.
		permissionHelper.register(124, new PermissionCallback() {
			@Override
			public void onResult(int[] grantResults) {
				if (grantResults.length == 0) {
					// Request was cancelled
					return;
				}
				PermissionAlert alertData = viewModel.getEditorPermissionAlert();
				if (grantResults[0] == 0) {
					alertData.callback.onResult(grantResults);
				} else {
					LandscapeOrganizerFragment.this.onPermissionDenied(alertData);
				}
			}
		});

		contentSection = rootView.findViewById(R.id.content_section);
		progressView = rootView.findViewById(R.id.progress_view);

		// Computed once per view; cards, icons and thumbnails share this size.
		this.cardSize = CardSize.Companion.compute(requireActivity());

		iconLoader = new IconLoader(requireContext());
		iconLoader.setRoundCorners(true);
		iconLoader.setDecorator(new IconDecorator());
		iconLoader.setSize(new Size(this.cardSize, this.cardSize));
		// Each loaded icon bitmap is shown in the custom action bar view.
		iconLoader.onBitmapReady.add(event -> {
			Bitmap thumbnail = (Bitmap) event;
			updateActionBarIcon(thumbnail);
		});


		thumbnailLoader = new LandscapeThumbnailLoader(requireActivity());
		thumbnailLoader.setSize(new Size(this.cardSize, this.cardSize));
		// addOnce means only the first invalidation reaches the view model.
		thumbnailLoader.onInvalidate.addOnce(() -> onThumbnailsInvalidated());
		thumbnailLoader.onThumbnailReady.add(event -> {
			ThumbnailLoaderBase.ThumbnailReadyEvent e = (ThumbnailLoaderBase.ThumbnailReadyEvent) event;
			onThumbnailReady(e);
		});

		recyclerView = rootView.findViewById(Ids.categories_list);
		recyclerView.setItemAnimator(null);

		// Only the last item of the concat adapter, the status row, gets a 92 dp bottom offset, so
		// it can scroll clear of the bottom; all other rows get none.
		final int bottom = DayUtils.dpToPx(requireActivity(), 92);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int index = parent.getChildAdapterPosition(view);
				if (index == parent.getAdapter().getItemCount() - 1) {
					outRect.bottom = bottom;
				} else {
					outRect.bottom = 0;
				}
			}

		});
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setNestedScrollingEnabled(true);

		// A touch down on a list that is still settling after a fling stops it. The event is not
		// consumed, so the touch still reaches the rows.
		recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (view.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
						AppLogger.debug("LandscapeOrganizerFragment", "stopScroll");
						view.stopScroll();
					}
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView view, MotionEvent event) {
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}

		});
		// Reports the start of each drag of the outer list once, dropping repeated states as the
		// inner lists do.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int lastState;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (lastState == newState) {
					return;
				}
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					viewModel.onCategoriesDragStart();
				}
				lastState = newState;
			}
		});


		// Scoped to this fragment through the shared factory.
		viewModel = (LandscapeOrganizerViewModel) new ViewModelProvider(this, ViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel.class);

		// Isolated stable ids and view types keep the category adapter's types and ids apart from
		// the status adapter's.
		ConcatAdapter.Config config = new ConcatAdapter.Config.Builder().setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS).setIsolateViewTypes(true).build();
		concatAdapter = new ConcatAdapter(config);
		recyclerView.setAdapter(concatAdapter);

		// Starts empty; rows appear once the view model triggers refreshAdapter or a category
		// update.
		List<CategoryViewItem> categories = Collections.emptyList();
		categoryAdapter = new CategoryAdapter(categories);
		categoryAdapter.setHasStableIds(true);
		concatAdapter.addAdapter(categoryAdapter);

		StatusAdapter statusAdapter = new StatusAdapter();
		statusAdapter.setOnRetryClick(() -> retryLoad());
		statusAdapter.setHasStableIds(true);
		concatAdapter.addAdapter(statusAdapter);

		viewModel.getCreateLandscapeState().addListener(this.categoriesListener);
		viewModel.setOnProgress(event -> onLoadingState(event));
		viewModel.onRefresh = () -> refreshAdapter();
		viewModel.onTitleChange.addListener(event -> showMessage(LandscapeOrganizerFragment.this, event));
		viewModel.getToolbarState().addListener(event -> onToolbarStateChanged(event));
		viewModel.onItemStateChange.addListener(event -> onItemStateChanged(event));
		viewModel.onCategoryStateChange = event -> handleCategoryState(event);
		viewModel.onPermissionRequest = event -> handleStoragePermission(event);
		viewModel.onAction = event -> onActionChosen(event);

		viewModel.setOnToast(event -> showMessageResult(event));
		viewModel.setOnScrollToCategory(event -> scrollToCategoryResult(event));
		viewModel.setOnItemScroll(event -> onItemScrollStateChangedResult(event));
		viewModel.setOnProgressDialog(event -> updateProgressDialogResult(event));
		viewModel.setOnConfirmDialog(event -> showConfirmDialogResult(event));
		viewModel.onPermissionWizardRequest = event -> showLandscapeDialogResult(event);
		viewModel.currentLandscape.addListener(event -> onCurrentLandscapeChanged(event));
		viewModel.showStorageSettings.addListener(event -> showStoragePermissionDialog(event));
		viewModel.optionsDialog.addListener(event -> showOptionsDialog(event));
		viewModel.setOnLoadStatus(event -> setProgressState(statusAdapter, event));
		viewModel.createLandscapeRequest.addListener(event -> onCreateLandscapeRequest(event));

		toolbarController.setListener(new ToolbarListener() {
			@Override
			public void onBack() {
				viewModel.onToolbarBack();
			}

			@Override
			public void onOption(int optionId) {
				viewModel.onToolbarOption(optionId);
			}
		});

		// Background for the selected card, the card drawable tinted with a fixed ARGB color.
		this.rowBackground = DrawableUtils.tinted(this.getActivity(), Drawables.card_background, -1040187393);
		this.forwardIcon = DrawableUtils.tintedByColorRes(activityBase, R.drawable.ic_baseline_arrow_forward_24_v, Colors.icon_tint);

		// Rewarded ads are preloaded only for free licenses with the rewarded-video feature on.
		if (YoModel.INSTANCE.getLicenseManager().isFree() && BuildFeatures.isRewardedVideoEnabled()) {
			RewardedVideoWithFallbackViewModel.Companion.requestAdOwnersToLoad();
		}
		return rootView;
	}

	private void onThumbnailsInvalidated() {
		viewModel.onThumbnailsInvalidated();
	}

	private static Unit setProgressState(StatusAdapter adapter, LoadStatus progressState) {
		// Loading wins over error, so a status that is both shows progress.
		adapter.setState(progressState.isLoading() ? Result.PROGRESS : progressState.isError() ? Result.ERROR : Result.DEFAULT);
		return null;
	}

	private void onCreateLandscapeRequest(CreateLandscapeRequest request) {
		Objects.requireNonNull(request);
		// The request must be present; its alert must be visible or showCreateLandscapeDialog
		// throws.
		showCreateLandscapeDialog(request.alert);
	}

	/*
	 * Called whenever the state of an item is changed: the item is updated or removed from its list.
	 */
	private void onItemStateChanged(final ItemState event) {
		AppLogger.infof("LandscapeOrganizerFragment",
				"onItemStateChanged: cat=%s, post=%d, selected=%b, " + "updated=%b, removed=%b", event.getCategoryId(), event.position,
				((LandscapeViewItem) event.item).selected, event.updated, event.removed);
		// The random row has no registered inner list, so the whole row is rebound instead.
		if (event.getCategoryId().equals("random")) {
			int p = ListUtils.indexOf((List) viewModel.getCategories().getValue(), new ListUtils.Matcher() {
				@Override
				protected boolean matches() {
					return ((CategoryViewItem) item).id.equals("random");
				}
			});
			categoryAdapter.notifyItemChanged(p);
			return;
		}
		// Other categories reach their card through the registered inner list; without one the
		// change is only logged.
		RecyclerView list = this.categoryLists.get(event.getCategoryId());
		String message = String.format("onItemStateChanged: no list for category %s", event.getCategoryId());
		if (list == null) {
			AppLogger.info("LandscapeOrganizerFragment", message);
			return;
		}
		RecyclerView.Adapter adapter = list.getAdapter();
		Objects.requireNonNull(adapter);
		// If both flags are set, the update wins. A removed card's cache entry is evicted before
		// the removal is announced.
		if (event.updated) {
			adapter.notifyItemChanged(event.position);
		} else if (event.removed) {
			ItemCache.evict((LandscapeViewItem) event.item);
			adapter.notifyItemRemoved(event.position);
		}
	}

}
