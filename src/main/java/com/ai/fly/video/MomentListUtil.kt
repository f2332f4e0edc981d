/*
 * Looks up and merges lists of MomentWrap feed items, keyed by lMomId for wrap type 0, by adKey of
 * tOperAd for type 1 and by the hash-code string of tPlatAd for type 2. filterMoments builds its
 * result in two passes: first the new batch minus items both present in the old list and named in
 * the previous mix sets, then the old list with its own duplicates removed.
 */
package com.ai.fly.video

import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.OperAdInfo
import com.dralavo.log.Logger2

object MomentListUtil {
    /**
     * Linear scan returning the first index whose lMomId matches, or -1 for a null or empty list
     * or no match.
     */
    fun indexOfMoment(data: MutableList<MomentWrap>?, momId: Long): Int {
        if (data == null || data.size == 0) return -1

        data.forEachIndexed { index, momentWrap ->
            if (momId == momentWrap.lMomId) {
                return index
            }
        }

        return -1
    }

    /**
     * 刷新获取不过滤，添加到集合中去掉以前的重复的
     * @param isRefresh 区别不同插入规则
     * @param moments 之前的列表
     * @param tmpMoments 刷新之后要插入的列表
     * @param mixVideo 上次混合推荐不重复集合
     * @param mixAds 上次广告流不重复集合
     */
    fun filterMoments(isRefresh: Boolean, moments: MutableList<MomentWrap>?, tmpMoments: MutableList<MomentWrap>?,
                      mixVideo: Set<Long>,
                      mixAds: Set<String>): MutableList<MomentWrap?> {
        // mixVideosCache and mixAdsCache collect only keys found both in the old list and in the
        // previous mix sets, so a new item is dropped only when it already sits in moments and was
        // counted there before.
        val mixVideosCache: MutableSet<Long> = HashSet()
        val mixAdsCache: MutableSet<String> = HashSet()
        val cache: MutableSet<Long> = HashSet()
        val cackeAds: MutableSet<String> = HashSet()
        val result: MutableList<MomentWrap?> = ArrayList()

        //刷新 ，不需要之前的数据插满推荐倍数，即使有重复也不需要执行下面
        if (!isRefresh) {
            //无论怎么插入是否过一次
            if (moments != null) {
                // item!! throws on a null element, as do the later passes.
                moments.forEach { item: MomentWrap? ->

                    //视频
                    if (item!!.iWrapType == 0) {
                        //得到上次不重复集合中是否 存在
                        if (mixVideo.contains(item.lMomId)) {
                            mixVideosCache.add(item.lMomId)
                        }
                    } else if (item.iWrapType == 1) {
                        if (item.tOperAd != null && mixAds.contains(adKey(item.tOperAd))) {
                            mixAdsCache.add(adKey(item.tOperAd))
                        }
                    } else if (item.iWrapType == 2) {
                        if (item.tPlatAd != null) {
                            if (mixAds.contains(item.tPlatAd.hashCode().toString())) {
                                mixAdsCache.add(item.tPlatAd.hashCode().toString())
                            }
                        }
                    }
                }
            }
            if (mixVideosCache.size > 0 || mixAdsCache.size > 0) {
                Logger2.log("BaseFragmentStateAdapter",
                    "重复数据去重" + ",mixVideo:" + mixVideosCache.size + ",mixAds:" + mixAdsCache.size)
            }
            //插入后没有 需要尝试插入混合数据
            tmpMoments?.forEach { item: MomentWrap? ->
                if (item!!.iWrapType == 0) {
                    if (!mixVideosCache.contains(item.lMomId)) {
                        result.add(item)
                    }
                } else if (item.iWrapType == 1) {
                    if (item.tOperAd != null) {
                        //广告去重
                        if (!mixAdsCache.contains(adKey(item.tOperAd))) {
                            result.add(item)
                        }
                    }
                } else if (item.iWrapType == 2) {
                    if (item.tPlatAd != null) {
                        if (!mixAdsCache.contains(item.tPlatAd.hashCode().toString())) {
                            result.add(item)
                        }
                    }
                } else {
                    // Wrap types other than 0, 1 and 2 in the new batch are kept, while a type 1
                    // or 2 item with a null ad is dropped.
                    result.add(item)
                }
            }
        } //刷新 ，不需要之前的数据插满推荐倍数，即使有重复也不需要执行上面
        mixVideosCache.clear()
        mixAdsCache.clear()
        cache.clear()
        // This pass runs on refresh too, so with isRefresh the result is only the deduplicated old
        // list and tmpMoments is not added. Example: moments [V1, V2, V1], tmpMoments [V2, V3],
        // mixVideo {2}, not refresh gives [V3, V1, V2]; unknown wrap types in moments are not
        // copied.
        moments?.forEach { item: MomentWrap? ->

            if (item!!.iWrapType == 0) {
                if (!cache.contains(item.lMomId)) {
                    result.add(item)
                    cache.add(item.lMomId)
                }
            } else if (item.iWrapType == 1) {
                if (item.tOperAd != null) {
                    if (!cackeAds.contains(adKey(item.tOperAd))) {
                        result.add(item)
                        cackeAds.add(adKey(item.tOperAd))
                    }
                }
            } else if (item.iWrapType == 2) {
                if (item.tPlatAd != null) {
                    if (!cackeAds.contains(item.tPlatAd.hashCode().toString())) {
                        result.add(item)
                        cackeAds.add(item.tPlatAd.hashCode().toString())
                    }
                }
            }
        }

        return result
    }


    /**
     * Two operation ads with the same iType and lTimestamp share a key and count as duplicates.
     */
    fun adKey(opAd: OperAdInfo): String = "${opAd.iType}-${opAd.lTimestamp}"
}
