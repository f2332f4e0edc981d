// Stand-in for TopOn's ATNetworkConfirmInfo (download confirmation details; never sent by the stand-in).
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
