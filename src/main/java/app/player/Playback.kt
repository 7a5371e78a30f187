package app.player

abstract class CommentsAdapter

class Player

class MediaSource

class PlaylistItem
