/*
 * Keeps a process-wide table of fallback domains read from the "domain_map" config and answers
 * lookups from the retry interceptors. loadAndWatch fills the table once and then rebuilds it on
 * every config change. Until it runs, the table is empty and every lookup yields null. Rebuilds
 * and lookups both lock on the list itself.
 */
package com.ai.fly.base.netintercepter

import app.settings.KeyChangedListener
import com.google.gson.internal.LinkedTreeMap
import tv.athena.config.manager.AppConfig

/**
 * @title   域名映射表,域名请求失败时,根据映射表获取备用域名
 */
object DomainMapRegistry {

    val domainList = ArrayList<DomainPair>()

    fun loadAndWatch() {
        loadDomains()
        AppConfig.addConfigListener("domain_map", DomainMapChangeListener())
    }

    private fun loadDomains() {
        val linkedTreeDomainList =
            AppConfig.getConfig("domain_map", ArrayList::class.java) as? ArrayList<LinkedTreeMap<String, String>>
        // A missing or empty config leaves the previous table in place instead of clearing it.
        if (!linkedTreeDomainList.isNullOrEmpty()) {
            val domainParis = ArrayList<DomainPair>().apply {
                linkedTreeDomainList.forEach { map->
                    val preDomain =map.keys.first()
                    val targetDomain = map[preDomain]
                    this.add(DomainPair(preDomain,targetDomain))
                }
            }
            synchronized(domainList) {
                domainList.clear()
                domainList.addAll(domainParis)
            }
        }
    }

    fun findTargetDomain(preDomainStr: String): String? {
        return synchronized(domainList) {
            // The first pair whose target is non-blank wins, and the result is null when none
            // matches.
            domainList.firstOrNull {
                it.preDomain == preDomainStr && !it.targetDomain.isNullOrBlank()
            }?.targetDomain
        }
    }

    class DomainMapChangeListener : KeyChangedListener {
        override fun keyChanged(valuse: String) {
            loadDomains()
        }
    }
}
