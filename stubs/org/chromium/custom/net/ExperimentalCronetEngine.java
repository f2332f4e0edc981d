// Stand-in for the repackaged Cronet (QUIC) engine that the push core's offline pull asks for. No
// QUIC engine exists on this machine: build() fails as Cronet does without its native library, and
// the push core falls back to plain HTTP.
package org.chromium.custom.net;

import android.content.Context;

public class ExperimentalCronetEngine {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder enableHttpCache(int mode, long maxSize) {
            return this;
        }

        public Builder enableHttp2(boolean value) {
            return this;
        }

        public Builder enableQuic(boolean value) {
            return this;
        }

        public Builder addQuicHint(String host, int port, int alternatePort) {
            return this;
        }

        public Builder setExperimentalOptions(String options) {
            return this;
        }

        public ExperimentalCronetEngine build() {
            throw new UnsatisfiedLinkError("no Cronet native library on this machine");
        }
    }
}
