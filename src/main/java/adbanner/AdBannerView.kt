/*
 * Makes ads.AdBannerView usable under the adbanner package, as the same type.
 */
package adbanner

typealias AdBannerView = ads.AdBannerView
