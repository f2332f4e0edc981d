package tv.athena.util

/** A value of one of two kinds, as EitherRightReference calls it: [right] maps a value to the right kind. */
interface Either<out L, out R> {
    fun right(value: Any?): Any?
}
