package com.dralavo.mediaprocessing

import com.dralavo.log.Logger2
import com.dralavo.overseaaccount.config.AccountConfig

/** Logs how the account SDK's start went. */
class AccountInitCallback : AccountConfig.InitCallback {
    override fun onInitResult(success: Boolean, message: String?) {
        Logger2.info("MediaProcessor", "account sdk init: $success $message")
    }
}
