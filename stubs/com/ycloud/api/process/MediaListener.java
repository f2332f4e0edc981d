// Stand-in for the ycloud media SDK (not served): the listener type of its exporters.
package com.ycloud.api.process;

public interface MediaListener extends IMediaListener {
}
