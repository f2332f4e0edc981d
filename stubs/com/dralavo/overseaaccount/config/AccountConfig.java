// Stand-in for the overseas sign-in SDK (Google and Facebook accounts): its start options.
package com.dralavo.overseaaccount.config;

/** What the SDK is started with: the callback that hears how the start went. */
public final class AccountConfig {

    public interface InitCallback {
        void onInitResult(boolean success, String message);
    }

    public final InitCallback initCallback;

    private AccountConfig(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public static final class AccountConfigBuilder {
        private InitCallback initCallback;

        public static AccountConfigBuilder newBuilder() {
            return new AccountConfigBuilder();
        }

        public AccountConfigBuilder setInitCallback(InitCallback callback) {
            initCallback = callback;
            return this;
        }

        public AccountConfig build() {
            return new AccountConfig(initCallback);
        }
    }
}
