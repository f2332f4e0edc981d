/*
 * Base type that holds optional callbacks for a granted result and a denied result.
 */
package tv.athena.util.permissions.request

import tv.athena.util.permissions.helper.ResultCallback

abstract class PermissionRequest<T> : RequestTarget<T> {
    var grantedCallback: ResultCallback<T>? = null
    var deniedCallback: ResultCallback<T>? = null
}
