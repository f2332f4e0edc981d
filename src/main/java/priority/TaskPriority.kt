/*
 * Returns the HIGH and URGENT transfer priorities as plain ints.
 */
package priority

object TaskPriority {
    fun high(): Int = TransferPriority.HIGH

    fun urgent(): Int = TransferPriority.URGENT
}
