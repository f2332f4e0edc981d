// Stand-in for TopOn's ATSplashAdExtraInfo (dismiss details).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
