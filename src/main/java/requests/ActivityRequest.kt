/*
 * ActivityRequest is only another name for screen.OpenActivityRequest, not a new type.
 */
package requests

typealias ActivityRequest = screen.OpenActivityRequest
