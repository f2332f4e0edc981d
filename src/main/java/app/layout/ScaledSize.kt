/*
 * Stores width and height; scale is taken by the constructor but not kept.
 */
package app.layout

class ScaledSize(val width: Float, val height: Float, scale: Float)
