/*
 * Ties a BackStack of selected locations to the saved location settings. onLocationSelect pushes
 * entries; whenever the stack raises an event, the listener switches settings to the event entry's
 * location, or to the root location when there is none, saves and flags the window for reload. Any
 * event from the host clears the stack. All public methods except dispose assert the main thread,
 * and none may run after dispose.
 */
package app.main;

import app.services.Host;
import app.window.WindowHost;

import location.LocationSettings;
import runtime.AppLogger;
import rs.core.event.Event;
import rs.core.event.EventListener;
import rs.core.event.SimpleEventListener;
import util.ThreadUtil;
import util.Checks;

public class BackStackController {
    private WindowHost host;
    private BackStack backStack = new BackStack();
    /**
     * Fallback location for an event with no entry or an entry with a null id; starts as "#home"
     * and is replaced by changeRootLocation.
     */
    private String rootLocationId = "#home";

    private SimpleEventListener homeChangeListener =  new SimpleEventListener() {
        @Override
        public void onEvent() {
            backStack.clear();
        }
    };

    private EventListener backStackListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            onBackStackPop((Event) event);
        }

        public void onBackStackPop(Event e) {
            BackStack.Event event = (BackStack.Event) e;
            BackStack.Entry entry = event.entry;
            // Entries of other kinds are ignored; a null entry still passes and switches to the
            // root location.
            if (!(entry instanceof BackStack.LocationEntry) && entry != null) {
                return;
            }

            /*
             Handle switching current location
             */
            String locationId = rootLocationId;
            if (event.entry != null) {
                BackStack.LocationEntry locationEntry = (BackStack.LocationEntry) event.entry;
                // Example: an entry with id "42" switches to "42"; a null entry or null id
                // switches to rootLocationId, "#home" unless changed.
                locationId = locationEntry.locationId != null ? locationEntry.locationId : locationId;
            }
            AppLogger.info("YoBackStackController", "onBackStackPop: switching location to " + locationId);
            LocationSettings settings = Host.INSTANCE.getModel().getLocationSettings();
            settings.setLocation(locationId, true);
            settings.save();
            host.setReloadRequired(true);
        }

    };

    public BackStackController(WindowHost host) {
        this.host = host;
        backStack.events.addListener(backStackListener);
        this.host.events.addListener(homeChangeListener);
    }

    /**
     * Changes the location used when the back stack has no location entry.
     * @param id
     */
    public void changeRootLocation(String id) {
        AppLogger.info("YoBackStackController", "changeRootLocation: " + id);
        ThreadUtil.assertMainThread();
        Checks.checkNotNull(id, "location id can not be null");
        rootLocationId = id;

        if (backStack.isEmpty()) {
            // it is already empty
            return;
        }

        BackStack.Entry entry = backStack.peek();
        if (!(entry instanceof BackStack.LocationEntry)) {
            return;
        }

        BackStack.LocationEntry locationEntry = (BackStack.LocationEntry) entry;
        // Example: with "42" on top, changing the root to "42" calls popToRoot; changing it to "7"
        // leaves the stack as it is.
        if (id.equals(locationEntry.locationId)) {
            backStack.popToRoot();
        }
    }

    public void dispose() {
        // Call at most once: afterwards backStack is null, so this line, like every other method,
        // would throw NullPointerException.
        backStack.events.removeListener(backStackListener);
        if (host != null) {
            host.events.removeListener(homeChangeListener);
        }
        this.host = null;
        this.backStack = null;
    }

    /**
     * Pushes the selected location onto the back stack.
     * If skipIfEmpty is true and the back stack is empty, the selection is ignored.
     */
    public void onLocationSelect(String locationId, boolean skipIfEmpty) {
        AppLogger.info("YoBackStackController", "onLocationSelect: " + locationId);
        ThreadUtil.assertMainThread();
        Checks.checkNotNull(locationId, "locationId can't be null");
        // Throws for "#home", so home never enters the stack through this method.
        Checks.checkArgument(!"#home".equals(locationId), "Home not allowed here");

        /*
         Add LocationEntry to the stack if it is not the latest entry already
         */
        BackStack.Entry last = backStack.peek();
        // peek gives null on an empty stack, so with skipIfEmpty a selection made while the stack
        // is empty is dropped.
        if (skipIfEmpty && last == null) {
            AppLogger.info("YoBackStackController", "onLocationSelect: skipping");
            return;
        }

        BackStack.LocationEntry entry = new BackStack.LocationEntry(locationId);
        // Repeats are checked against the top only, by LocationEntry.equals; selecting A, B, A
        // still pushes three entries.
        if (entry.equals(last)) {
            // do not place if this is the same location id
            AppLogger.info("YoBackStackController", "onLocationSelect: skipping");
            return;
        }

        backStack.push(entry);
    }

    public boolean canGoBack() {
        ThreadUtil.assertMainThread();
        return backStack.canGoBack();
    }

    /**
     * Pops the latest entry; the location switches to the one now on top.
     */
    public void goBack() {
        ThreadUtil.assertMainThread();
        backStack.pop();
    }
}
