/*
 * Base class whose companion object also implements TracerFeature, so TracerHost's companion can
 * be passed wherever a TracerFeature is expected without an instance.
 */
package app.logging

abstract class TracerHost : TracerFeature {
    companion object : TracerFeature
}
