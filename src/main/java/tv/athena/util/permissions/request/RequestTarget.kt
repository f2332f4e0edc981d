/*
 * Generic type with no members, carrying the result type T.
 */
package tv.athena.util.permissions.request

interface RequestTarget<T>
