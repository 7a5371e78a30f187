/*
 * Callback contract with nine no-argument notifications for stages such as start, pause and close.
 */
package app.scene.events;

public interface SceneListener {

    void notifyStart();

    void notifyFinish();

    void notifyLoad();

    void notifyRefresh();

    void notifyPause();

    void notifyResume();

    void notifyClose();

    void notifySelect();

    void notifyUpdate();
}
