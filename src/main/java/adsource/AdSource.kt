/*
 * Makes app.ad.AdSource usable under the adsource package, as the same type.
 */
package adsource

typealias AdSource = app.ad.AdSource
