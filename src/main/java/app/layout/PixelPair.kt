/*
 * Mutable pair of two Int values, both starting at zero.
 */
package app.layout

class PixelPair {

    /** 第一个元素 */
    var first = 0
    /** 第二个元素 */
    var second = 0
}
