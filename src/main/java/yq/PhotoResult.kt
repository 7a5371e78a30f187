package yq

/**
 * What the photo editor gives back: the edited photo.
 */
class PhotoResult(@JvmField val uri: String?)
