/*
 * A result handler type that declares no members of its own.
 */
package tv.athena.util.permissions.request

import tv.athena.util.permissions.helper.ResultHandler

class EmptyResultHandler: ResultHandler<Any>
