/*
 * Creates an empty HashMap during construction and discards it, keeping no state.
 */
package billing2

import java.util.HashMap

class MapHolder {

    init {
        HashMap<Any, Any>()
    }
}
