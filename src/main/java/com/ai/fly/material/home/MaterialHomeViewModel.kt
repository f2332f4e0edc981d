/*
 * Holds the home screen's state as LiveData: banners and categories, the paged material list,
 * new-user top picks and a single material opened from a floating ad. Page 1 requests banner and
 * category data and reads the material list from cache first, and the cache handler then fetches
 * the same page from the network, so observers can get two postings for the first page. Later
 * pages go straight to the network. The instance registers with EventBus when constructed and
 * unregisters in onCleared. Events start the top-4 and ad loads, each guarded by a busy flag that
 * the companion handlers clear when the response arrives.
 */
package com.ai.fly.material.home

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.bean.GetBannerCateRsp
import com.ai.fly.material.home.bean.GetMaterialListRsp
import com.ai.fly.material.home.bean.MaterialBanner
import com.ai.fly.material.home.bean.MaterialCategory
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.repository.DataFrom
import com.dralavo.arch.repository.FetchPolicy
import com.dralavo.arch.viewmodel.BaseViewModel
import com.dralavo.arch.viewmodel.ViewModelResult
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.log.Logger2
import event.InsertTop4Event
import event.ShowAdsEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import resource.Resource
import analytics.Analytics
import appevent.TabSwitchEvent
import tv.athena.core.axis.Axis
import java.util.HashMap

class MaterialHomeViewModel : BaseViewModel() {

    // 素材tab和素材列表
    @JvmField
    val categories = MutableLiveData<List<MaterialCategory>>()

    // banner
    @JvmField
    val banners = MutableLiveData<List<MaterialBanner>>()

    // 素材列表，多次page的
    @JvmField
    val materialList = MutableLiveData<Resource<GetMaterialListRsp>>()

    // 获取新用户Top4呈现的数据
    @JvmField
    val top4Materials = MutableLiveData<List<MaterialItem>>()

    // 获取成功后，Ads浮窗进素材的弹窗
    @JvmField
    val adsMaterial = MutableLiveData<Pair<MaterialItem, String>>()

    /**
     * Both `as` casts fail at construction if the lookup returns null or an object of another
     * type.
     */
    private val homeService = Axis.getService(MaterialHomeService::class.java) as MaterialHomeServiceImpl
    private val editService = Axis.getService(MaterialEditService::class.java) as MaterialEditService

    /**
     * Busy flags: while one is true, a new request of that kind is dropped; only the matching
     * companion handler sets it back to false.
     */
    private var isLoadingTop4 = false
    private var isLoadingAds = false

    /**
     * Takes 3/14 of the screen width less 24dp. For example, on a 1080px-wide screen at 3x
     * density: (1080 − 72) × 3/14 = 216px.
     */
    fun getCardWidth(activity: Activity): Int {
        val pxOffSet = DensityUtil.dp2px(24f)
        val widthPx = activity.windowManager.defaultDisplay.width
        return ((widthPx - pxOffSet) * (3f / 14f)).toInt()
    }

    /**
     * Gives 0 when no login service is registered or the service has no uid to return.
     */
    fun getUid(): Long {
        return Axis.getService(LoginService::class.java)?.uid ?: 0L
    }

    fun getUserIcon(): String? {
        return Axis.getService(LoginService::class.java)?.userProfile?.tBase?.sIcon
    }

    /**
     * The page size is fixed at 10, the same number buildErrorParams records as "num" for failed
     * loads.
     */
    fun loadMaterialListFromCache(page: Int) {
        val pageSize = 10

        newCall(
            homeService.getHomeMaterialList(
                page, pageSize, null, null, FetchPolicy.ONLY_CACHE
            )
        ) { resultWrapper ->
            handleMaterialListCache(this, page, resultWrapper)
        }
    }

    /**
     * Only page 1 also refreshes banners and categories.
     */
    fun loadData(page: Int) {
        if (page == 1) {
            newCall(homeService.getBannerCategory(true)) { resultWrapper ->
                handleBannerCateResult(this, resultWrapper)
            }
        }

        // Page 1 shows cached data first, and handleMaterialListCache then always loads it from
        // the network. Other pages skip the cache.
        if (page == 1) {
            loadMaterialListFromCache(page)
        } else {
            loadMaterialListFromNet(page)
        }
    }

    fun loadMaterialListFromNet(page: Int) {
        val pageSize = 10

        newCall(
            homeService.getHomeMaterialList(
                page, pageSize, null, null, FetchPolicy.ONLY_NET
            )
        ) { resultWrapper ->
            handleMaterialListNet(this, page, resultWrapper)
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Set from the latest top-4 event. It is written after loadTop4Materials returns, so it
     * changes even when that load is skipped because one is already running.
     */
    var mediaSource: String? = null

    /**
     * Registration starts at construction, so events can arrive before any observer is attached.
     * LiveData keeps the last posted value for observers that attach later.
     */
    init {
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInsertTop4MaterialToListEvent(event: InsertTop4Event) {
        Logger2.log("NewUserArrangement", "onInsertTop4MaterialToListEvent(${event.mediaSource})")
        loadTop4Materials(event.mediaSource)
        this.mediaSource = event.mediaSource
    }

    /** The Home tab is shown after a first load that failed (no banners, the list's last answer an error): load again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSwitchEvent(event: TabSwitchEvent) {
        // banners stays null until a banner response carries data, because handleBannerCateResult
        // posts only in that case.
        if (event.tab == TabSwitchEvent.TAB_HOME && banners.value == null && materialList.value?.error != null) loadData(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAdsMaterialByFloatWindow(event: ShowAdsEvent) {
        Logger2.log("NewUserArrangement", "onShowAdsMaterialByFloatWindow(${event.materialId})")
        showAdsMaterial(event.materialId, event.mediaSource)
    }

    /**
     * 获取Ads浮窗进素材弹窗数据
     */
    private fun showAdsMaterial(materialId: String?, mediaSource: String) {
        // A null id returns before the busy flag is touched, so later requests are not blocked.
        materialId ?: return
        if (isLoadingAds) return
        isLoadingAds = true

        newCall(editService.getMaterialById(materialId)) { resultWrapper ->
            handleAdsMaterialResult(this, mediaSource, resultWrapper)
        }
    }

    /**
     * 刚进APP素材Top4数据
     */
    private fun loadTop4Materials(mediaSource: String) {
        if (isLoadingTop4) {
            Logger2.log("NewUserArrangement", "isLoadingTop4 = true")
            return
        }
        isLoadingTop4 = true

        newCall(homeService.getNewUserTop4Materials(mediaSource)) { resultWrapper ->
            handleTop4Result(this, resultWrapper)
        }
    }

    /**
     * For an 80-character message, "error" holds the whole text and "error_substring" its first 50
     * characters. A null throwable gives an empty "error" and no substring entry.
     */
    private fun buildErrorParams(e: Throwable?, pageNum: Int, num: Int): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("error", e?.localizedMessage ?: "")
            put("pageNum", pageNum.toString())
            put("num", num.toString())
            if ((e?.localizedMessage?.length ?: 0) > 50) {
                put("error_substring", e?.localizedMessage?.substring(0, 50) ?: "")
            }
        }
    }

    companion object
    {
        // The companion handlers get the view model as a parameter and cast the untyped result
        // themselves. The generic casts are unchecked.
        private fun handleBannerCateResult(
            viewModel: MaterialHomeViewModel,
            resultWrapper: ViewModelResult<*>,
        ) {
            (resultWrapper.data as Resource<GetBannerCateRsp>?)?.data?.data?.let {
                viewModel.banners.postValue(it.banner)
                viewModel.categories.postValue(it.category)
            }
        }

        // Stamps the requested page onto the response body before posting it, so observers can
        // tell pages apart. The network load follows whether or not the cache had anything.
        private fun handleMaterialListCache(
            viewModel: MaterialHomeViewModel,
            page: Int,
            resultWrapper: ViewModelResult<*>,
        ) {
            (resultWrapper.data as Resource<GetMaterialListRsp>?)?.let { result ->
                result.data?.data?.page = page
                viewModel.materialList.postValue(result)
            }
            viewModel.loadMaterialListFromNet(page)
        }

        private fun handleMaterialListNet(
            viewModel: MaterialHomeViewModel,
            page: Int,
            resultWrapper: ViewModelResult<*>,
        ) {
            (resultWrapper.data as Resource<GetMaterialListRsp>?)?.let { result ->
                result.data?.data?.page = page
                viewModel.materialList.postValue(result)
            }
            // Only errors from a network answer are sent to analytics.
            resultWrapper.data?.error?.let { error ->
                if (resultWrapper.data?.from == DataFrom.NET) {
                    Analytics.getInstance().onEvent(
                        "MaterialListError",
                        "获取素材列表失败",
                        viewModel.buildErrorParams(resultWrapper.data?.error, page, 10)
                    )
                }
            }
        }

        // The busy flag is cleared first, so an empty or failed response still allows the next
        // request. When the list is not empty, only its first item is posted, paired with the
        // media source.
        private fun handleAdsMaterialResult(viewModel: MaterialHomeViewModel, mediaSource: String, resultWrapper: ViewModelResult<*>) {
            viewModel.isLoadingAds = false

            (resultWrapper.data as RestResponse<*>?)?.data?.let {
                (it as List<MaterialItem>).let {
                    if (it.isNotEmpty()) {
                        val pair = Pair(it[0], mediaSource)
                        viewModel.adsMaterial.postValue(pair)
                    } else {
                        Logger2.log("NewUserArrangement", "result size is 0")
                    }
                }
            } ?: run {
                // Reached when the response or its data is null. The error message, code and msg
                // are logged on separate lines.
                Logger2.log("NewUserArrangement", "error=${resultWrapper.error?.message}")
                Logger2.log("NewUserArrangement", "error=${resultWrapper.data?.code}")
                Logger2.log("NewUserArrangement", "error=${resultWrapper.data?.msg}")
            }
        }

        // Same flow as handleAdsMaterialResult, but the whole non-empty list is posted.
        private fun handleTop4Result(viewModel: MaterialHomeViewModel, resultWrapper: ViewModelResult<*>) {
            viewModel.isLoadingTop4 = false
            (resultWrapper.data as RestResponse<*>?)?.data?.let {
                (it as List<MaterialItem>).let {
                    if (it.size > 0) {
                        viewModel.top4Materials.postValue(it)
                    } else {
                        Logger2.log("NewUserArrangement", "result size is 0")
                    }
                }
            } ?: run {
                Logger2.log("NewUserArrangement", "error=${resultWrapper.error?.message}")
                Logger2.log("NewUserArrangement", "error=${resultWrapper.data?.code}")
                Logger2.log("NewUserArrangement", "error=${resultWrapper.data?.msg}")
            }
        }
    }
}
