/*
 * Declares a class annotated with ServiceRegister, which names ICrashService as its service
 * interface, and adds no members of its own.
 */
package tv.athena.crash.impl

import tv.athena.annotation.ServiceRegister
import tv.athena.crash.api.ICrashService

@ServiceRegister(serviceInterface = ICrashService::class)
class CrashServiceImpl : ICrashService
