/*
 * Groups two nested marker interfaces, Callback2 and Listener, that declare no members.
 */
package data.result

interface ResultHolder {
    interface Callback2

    interface Listener
}
