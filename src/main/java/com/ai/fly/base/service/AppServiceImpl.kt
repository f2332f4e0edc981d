/*
 * Supplies the runtime package name and a fixed app name to whatever resolves AppService.
 */
package com.ai.fly.base.service

import com.bi.basesdk.AppService
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = AppService::class)
class AppServiceImpl : AppService{
    override fun pkgName(): String {
        return RuntimeContext.getPackageName()
    }

    override fun appName(): String {
        return "MvBit"
    }


}
