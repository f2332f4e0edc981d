package com.dralavo.arch.repository

/** Where a repository's data came from. */
enum class DataFrom {
    NET, Cache
}
