package tv.athena.util.permissions.request

/** Marks a request that asks for a permission. */
interface PermissionRequestable
