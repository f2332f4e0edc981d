package com.dralavo.arch.repository

/** Where a repository is asked to fetch its data from. */
enum class FetchPolicy {
    ONLY_CACHE, ONLY_NET
}
