// Stand-in for Audience Network's RewardedVideoAd, as a type only: RewardAdHolder (which compiles as it
// is) holds one; the Audience Network reward manager that would load it stays out of the build.
package com.facebook.ads;

public class RewardedVideoAd {
}
