// Stand-in for the ycloud media SDK (not served): the listener of its media processing (scaling) jobs.
package com.ycloud.api.process;

public interface MediaProcessListener extends IMediaListener {
}
