/*
 * Holds the state behind a user homepage as LiveData: the viewed profile, a page of moments, the
 * status and target of a moment removal, and material records. Each load method takes a call from
 * LoginService or VideoService, both found through Axis, and hands it to newCall. Its callback
 * casts it.data to the expected wrapper and writes the result into one LiveData, which the screens
 * observe. removeMoment uses momentStatus both as the status it publishes and as a guard, so a
 * second removal is refused while one is in flight. Material records are published with postValue,
 * and every other result with a direct value assignment.
 */
package com.ai.fly.user.homepage

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.ai.fly.base.wup.VF.MaterialRecordListRsp
import com.ai.fly.base.wup.VF.MomentListRsp
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.RemoveMomentRsp
import com.ai.fly.base.wup.VF.UserInfoRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.ai.fly.user.R
import com.ai.fly.video.VideoService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.Logger
import com.dralavo.net.wup.converter.WupResponse
import moment.MomentListState
import resource.Resource
import tv.athena.core.axis.Axis

/**
 * Backs the user homepage. The same momentList is filled by loadMomentsPage, loadCustomizedMoments
 * and loadFavorMomentList, so whichever response arrives last replaces what observers see.
 */
class UserHomepageViewModel(private val context: Application) : BaseAndroidViewModel(context) {

    /**
     * May be null when Axis has no LoginService; each use of this field goes through ?. or a null
     * check, so a missing service means no request rather than a crash.
     */
    private val loginService = Axis.getService(LoginService::class.java)

    private val videoService = Axis.getService(VideoService::class.java)

    private val momentList = MutableLiveData<MomentListState>()

    private val userProfile = MutableLiveData<UserProfile>()
    //用户上传视频状态
    private val momentStatus = SingleLiveEvent<LoadState>()
    //删除的上传视频
    private val removedMoment = MutableLiveData<MomentWrap>()
    //素材
    private val materialRecordList = MutableLiveData<MaterialRecordListRsp>()


    fun getUserProfileLiveData(): MutableLiveData<UserProfile> {
        return userProfile
    }

    fun getCurrentUserProfile(): UserProfile? {
        return loginService?.userProfile
    }

    /**
     * A uid of zero or less is ignored. The signed-in user's own uid is answered from
     * LoginService's cached profile with no request. Any other uid is fetched from the network.
     */
    fun loadUserInfo(uid: Long) {
        if (uid <= 0) {
            return
        }

        //本地缓存
        if (loginService != null && uid == loginService.uid) {
            userProfile.value = loginService.userProfile
            return
        }

        //网络获取
        val call = loginService?.getUserInfo(uid)
        // If the resource, its data or tProfile is missing, profile is null and observers receive
        // null rather than keeping the previous profile.
        newCall(call) { it ->
            val resource = it.data as Resource<UserInfoRsp>?
            val profile = resource?.data?.tProfile
            userProfile.value = profile
            val nickname = profile?.tBase?.sNickname
            Log.d("homepage", "nickname: $nickname")
        }
    }

    /**
     * Same as loadMomentsPage with isPage false.
     */
    fun loadMoments(uid: Long, cursor: Long) {
        loadMomentsPage(uid, cursor, false)
    }

    fun loadMomentsPage(uid: Long, cursor: Long, isPage: Boolean) {
        // List type 1 is passed. cursor is the paging cursor, and isPage is handed through
        // unchanged.
        val call = videoService?.getMomentList(uid, 1, cursor, isPage)
        newCall(call) {
            val resource = it.data as Resource<MomentListRsp>?
            val rsp = resource?.data
            val nextId = rsp?.lNextId ?: 0L
            val from = resource?.from
            // The state keeps the cursor that was sent next to the returned lNextId, which falls
            // back to 0 when the response or its body is missing. The list itself may be null.
            momentList.value = MomentListState(cursor, nextId, from, rsp?.vMomWrap)
            Log.d("homepage", "moment size=" + rsp?.vMomWrap?.size)
        }
    }

    // moment list of type 3, not paged
    fun loadCustomizedMoments(uid: Long, cursor: Long) {
        // Differs from loadMomentsPage only in list type 3 and a fixed isPage of false.
        val call = videoService?.getMomentList(uid, 3, cursor, false)
        newCall(call) {
            val resource = it.data as Resource<MomentListRsp>?
            val rsp = resource?.data
            val nextId = rsp?.lNextId ?: 0L
            val from = resource?.from
            momentList.value = MomentListState(cursor, nextId, from, rsp?.vMomWrap)
            Log.d("homepage", "moment size=" + rsp?.vMomWrap?.size)
        }
    }

    fun getCurrentUid(): Long {
        return loginService?.uid ?: 0L
    }

    fun getRemovedMoment(): MutableLiveData<MomentWrap> {
        return removedMoment
    }

    fun getMomentStatus(): SingleLiveEvent<LoadState> {
        return momentStatus
    }

    fun isLoggedIn(): Boolean {
        return loginService?.isLogin ?: false
    }

    /**
     * The guard works because LOADING is set before the request starts and is cleared only in the
     * callback. For example, two quick taps send a single removal.
     */
    fun removeMoment(momentWrap: MomentWrap) {
        if (momentStatus.value?.state == LoadState.STATE_LOADING) { //loading
            return
        }
        momentStatus.value = LoadState.LOADING
        val call = videoService?.removeMoment(momentWrap.lMomId)
        newCall(call) {
            val rsp = it.data as WupResponse<RemoveMomentRsp>?
            if (rsp == null || rsp.code != 0) {
                val message = rsp?.data?.sMsg ?: context.getString(R.string.delete_failure)
                Logger.tag("homepage").error(it.error, "removeMoment$message")
                momentStatus.value = LoadState.error(message)
            } else {
                momentStatus.value = LoadState.SUCCESS
                // Publishes the argument object, not anything from the response, so observers can
                // drop that exact item from their list.
                removedMoment.value = momentWrap
            }
        }
    }

    fun getMomentList(): MutableLiveData<MomentListState> {
        return momentList
    }


    fun getMaterialRecordList(): MutableLiveData<MaterialRecordListRsp> {
        return materialRecordList
    }

    /**
     * Looks LoginService up again instead of using the field. When the user is not logged in it
     * returns without a request, and materialRecordList is not updated at all.
     */
    fun loadMaterialRecordList(lastId: Long) {

        val loginService = Axis.getService(LoginService::class.java)
        if (loginService == null || !loginService.isLogin) {
            return
        }
        val call = Axis.getService(LoginService::class.java)!!.getMaterialRecordList(lastId)

        newCall(call) {

            val rsp = it.data
            // Whatever it.data holds is posted as it is, including null. The fragment's observer
            // reads null as a failed load.
            materialRecordList.postValue(rsp)
        }
    }

    /**
     * Writes into the same momentList as the other moment loads, so favorites replace whatever
     * list was shown before.
     */
    fun loadFavorMomentList(uid: Long, cursor: Long) {
        val call = videoService?.getFavorMomentList(uid, cursor, false)
        newCall(call) {
            val resource = it.data as Resource<FavorMomentListRsp>?
            val rsp = resource?.data
            val nextId = rsp?.lNextId ?: 0L
            val from = resource?.from
            momentList.value = MomentListState(cursor, nextId, from, rsp?.vMomWrap)
            Log.d("homepage", "favor moment size=" + rsp?.vMomWrap?.size)
        }
    }


}
