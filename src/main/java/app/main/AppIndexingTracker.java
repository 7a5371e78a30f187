/*
 * Keeps Firebase app indexing in step with the current weather location. startTracking subscribes
 * to location-settings change events and indexes at once, and each event reruns updateAppIndex.
 * That method requests a weather update, resolves the location id and, only when it changed, ends
 * the open view action, indexes a page named and addressed for that location and starts a new view
 * action with the same name and URL. stopTracking unsubscribes, forgets the last id and ends the
 * open action.
 */
package app.main;

import app.services.Host;

import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;

import util.Checks;
import locale.Strings;
import features.BuildFeatures;
import location.LocationInfo;
import location.LocationInfos;
import location.LocationSettings;
import rs.core.event.Event;
import rs.core.event.EventListener;
import runtime.AppContext;
import runtime.AppLogger;

/**
 * Reports the current location's weather page to Google app indexing service
 */
class AppIndexingTracker {
    private final MainFragment host;

    /**
     * Resolved id last indexed; a repeat id skips all indexing work. It is recorded before the
     * location lookup, so an id with no LocationInfo is not tried again until the id changes or
     * tracking restarts.
     */
    private String lastLocationId;

    /**
     * View action for the indexed page; non-null from its start until it is ended, and at most one
     * is open at a time.
     */
    private Action appIndexAction;

    private EventListener listener = e -> {
        this.onEvent((Event) e);
    };

    public AppIndexingTracker(MainFragment host) {
        this.host = host;
    }

    private void endAppIndexing() {
        if (appIndexAction == null) {
            AppLogger.warn("myAppIndexAction is null");
            return;
        }
        FirebaseUserActions.getInstance(host.getContext()).end(appIndexAction);
        appIndexAction = null;
    }

    private void onEvent(Event e) {
        updateAppIndex();
    }

    private void updateAppIndex() {
        // Runs before the equality check, so a weather update is requested on every event even
        // when the location has not changed.
        AppContext.Companion.getInstance().getWeatherUpdater().update();
        LocationSettings locationSettings = Host.INSTANCE.getModel().getLocationSettings();
        String locationId = locationSettings.getCurrentLocationId();
        String effectiveLocationId = locationSettings.resolveLocationId(locationId);
        if (Checks.areEqual(lastLocationId, effectiveLocationId)) {
            return;
        }
        if (appIndexAction != null) {
            FirebaseUserActions.getInstance(host.getContext()).end(appIndexAction);
            appIndexAction = null;
        }
        lastLocationId = effectiveLocationId;
        String name = Strings.localize("Weather");
        String url = "http://" + BuildFeatures.getFlavor() + "/weather.php";
        if (effectiveLocationId != null && !"#home".equals(locationId)) {
            LocationInfo info = LocationInfos.get(effectiveLocationId);
            if (info == null) {
                /*
                 If we can not find location for the id, do nothing.
                 */
                return;
            }
            name += (" " + info.getName());
            url += "?location_id=" + effectiveLocationId;
        }
        host.getActivity().getPackageName();

        Indexable digitalDoc = Indexables.digitalDocumentBuilder()
                .setName(name)
                .setUrl(url)
                .build();

        // The index update is asynchronous; its result only reaches the listeners below, and the
        // view action starts without waiting for it.
        Task<Void> task = FirebaseAppIndex.getInstance(host.getContext()).update(digitalDoc);
        task.addOnSuccessListener((it) -> {
            onSuccess(it);
        });
        task.addOnFailureListener((it) -> {
            onFailure(it);
        });

        appIndexAction = Actions.newView(name, url);

        FirebaseUserActions.getInstance(host.getContext()).start(appIndexAction);
    }

    public void onCreate() {
    }

    public void startTracking() {
        Host.INSTANCE.getModel().getLocationSettings().changeEvents.addListener(listener);
        updateAppIndex();
    }

    /**
     * The listener is removed first, so no later event starts a new action; the last id is
     * forgotten, so the next start indexes the location again.
     */
    public void stopTracking() {
        Host.INSTANCE.getModel().getLocationSettings().changeEvents.removeListener(listener);
        lastLocationId = null;
        // Checked here so a stop with no open action does not log the warning in endAppIndexing.
        if (appIndexAction != null) {
            endAppIndexing();
        }
    }

    private static void onSuccess(Void result) {
    }

    private static void onFailure(Exception exception) {
        if (!Checks.isTesting()) {
            AppLogger.error("App Indexing API: Failed to add note to index. " + exception.getMessage());
        }
    }
}
