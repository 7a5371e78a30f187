/*
 * Declares four empty playback types, one of them abstract, with no members.
 */
package app.player

abstract class Session

class Player

class MediaSource

class PlaylistItem
