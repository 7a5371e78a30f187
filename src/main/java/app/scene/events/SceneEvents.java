/*
 * Static lifecycle entry points, one per stage from attach to destroy, each taking a
 * SceneListener; every body is empty, so none of them calls the listener or changes any state.
 */
package app.scene.events;

public abstract class SceneEvents {

    public static void onStart(SceneListener listener) {
    }

    public static void onStop(SceneListener listener) {
    }

    public static void onResume(SceneListener listener) {
    }

    public static void onPause(SceneListener listener) {
    }

    public static void onDestroy(SceneListener listener) {
    }

    public static void onCreateView(SceneListener listener) {
    }

    public static void onViewCreated(SceneListener listener) {
    }

    public static void onActivityCreated(SceneListener listener) {
    }

    public static void onAttach(SceneListener listener) {
    }
}
