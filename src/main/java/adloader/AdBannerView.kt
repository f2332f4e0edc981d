/*
 * Makes ads.AdBannerView usable under the adloader package, as the same type.
 */
package adloader

typealias AdBannerView = ads.AdBannerView
