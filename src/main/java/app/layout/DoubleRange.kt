/*
 * Keeps only start and end as properties; min and max are constructor parameters that are not
 * stored.
 */
package app.layout

class DoubleRange(min: Double, max: Double, val start: Double, val end: Double)
