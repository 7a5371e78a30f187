/*
 * Holds the state of one playback: an ordered list of playlist items, plus a player, listener,
 * media source and title that are each set independently. All of these start null except the
 * title. Instances come only from create().
 */
package app.player;

import java.util.ArrayList;
import java.util.List;

import listener.Listener;

public class PlaybackSession extends Session {
    private final List items;
    private Player player;
    private Listener listener;
    private MediaSource source;
    private String title = "Try to play";

    private PlaybackSession() {
        items = new ArrayList<PlaylistItem>();
    }

    public static PlaybackSession create() {
        return new PlaybackSession();
    }

    public void addItem(final PlaylistItem item) {
        items.add(item);
    }

    public Player getPlayer() {
        return player;
    }

    public Listener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public List getItems() {
        // Returns a copy, so adding to or removing from the result leaves the session's own list
        // unchanged, though the item objects are shared.
        return new ArrayList<>(items);
    }

    public MediaSource getSource() {
        return source;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSource(MediaSource source) {
        this.source = source;
    }
}
