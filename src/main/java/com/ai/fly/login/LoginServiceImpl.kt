/*
 * Keeps the signed-in user in memory and in the preferences, and calls the VF servant for login,
 * logout, profile and material records. A successful login or setInitUserInfo stores the uid,
 * nickname, icon and token through setUser. On a later start, tryAutoLogin rebuilds the profile
 * from those preferences, and logout clears both. Membership does not depend on login: it comes
 * from the subscription purchases last handed in. The uid in the profile drives isLogin and getUid
 * and goes into the UserId sent with each request.
 */
package com.ai.fly.login

import android.app.Activity
import appevent.LoginSuccessEvent
import appevent.LogoutEvent
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.LoginReq
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.LogoutReq
import com.ai.fly.base.wup.VF.LogoutRsp
import com.ai.fly.base.wup.VF.MaterialRecordListReq
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.base.wup.VF.MaterialRecordListRsp
import com.ai.fly.base.wup.VF.PostMaterialRecordReq
import com.ai.fly.base.wup.VF.PostMaterialRecordRsp
import com.ai.fly.base.wup.VF.UserInfoReq
import com.ai.fly.base.wup.VF.UserInfoRsp
import com.ai.fly.base.wup.VF.UserId
import com.ai.fly.base.wup.VF.UserProfile
import com.android.billingclient.api.Purchase
import com.dralavo.arch.repository.DataFrom
import com.dralavo.commonutil.util.PrefsUtil
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import resource.Resource
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import wup.LoginResult

/** The signed-in user: server login and logout on the VF servant, kept in the preferences; membership from the held subscriptions. */
@ServiceRegister(serviceInterface = LoginService::class)
open class LoginServiceImpl : LoginService {

    /**
     * Built on first use; it throws at that point if CommonService is missing.
     */
    private val api: LoginRetrofitApi by lazy {
        Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.WUP).create(LoginRetrofitApi::class.java)
    }

    /**
     * Volatile, so a write made in a stream's map on another thread is seen by every reader at
     * once.
     */
    @Volatile
    private var profile: UserProfile? = null

    @Volatile
    private var purchases: List<Purchase> = emptyList()

    /**
     * Only a PURCHASED purchase counts; pending ones do not, and an empty list means not a member.
     */
    override fun isMember(): Boolean = purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }

    override fun setSubsPurchase(purchases: List<Purchase>?) {
        this.purchases = purchases ?: emptyList()
    }

    /**
     * Signed in means a profile with a non-zero uid; a profile rebuilt from the preferences counts
     * too.
     */
    override fun isLogin(): Boolean = getUid() != 0L

    override fun gotoLogin(activity: Activity?, from: String?) = LoginActivity.start(activity, from)

    override fun getUid(): Long = profile?.tBase?.lUid ?: 0L

    override fun getUserId(): UserId? {
        // Without CommonService there is no UserId at all, and requests go out with a null tId.
        val base = Axis.getService(CommonService::class.java)?.userId ?: return null
        return UserId().also {
            it.lUid = getUid(); it.sGuid = base.sGuid; it.sVersion = base.sVersion
            it.sCountry = base.sCountry; it.sLang = base.sLang
        }
    }

    override fun getUserProfile(): UserProfile? = profile

    override fun tryAutoLogin() {
        // A stored uid that doesn't parse as a number ends here; a profile already in memory is
        // never replaced.
        val uid = PrefsUtil.getString(KEY_UID).toLongOrNull() ?: return
        // No server call is made; the token is taken as the preferences hold it.
        if (profile == null) keep(uid, PrefsUtil.getString(KEY_NICK), PrefsUtil.getString(KEY_ICON), PrefsUtil.getString(KEY_TOKEN))
    }

    override fun login(type: Int, authCode: String?, openId: String?, unionId: String?): Observable<LoginResult> =
        api.login(LoginReq().also {
            it.tId = getUserId(); it.iType = type; it.sAuthCode = authCode ?: ""
            it.sOpenId = openId ?: ""; it.sUnionId = unionId ?: ""
        }).map { rsp ->
            val data = rsp.data
            // Success needs a non-negative code, a body and a non-zero uid; a code of 0 with uid 0
            // still fails.
            val ok = rsp.code >= 0 && data != null && data.lUid != 0L
            if (ok) setUser(data!!)
            LoginResult(ok, rsp.code, data?.sMsg, false, data)
        }

    override fun setInitUserInfo(accountId: String?, token: String?, from: Int, loginRsp: LoginRsp?): Observable<Boolean> =
        Observable.fromCallable {
            // A null answer or uid 0 gives false without touching the stored user.
            if (loginRsp == null || loginRsp.lUid == 0L) false else {
                setUser(loginRsp); true
            }
        }

    override fun logout(): Observable<LogoutRsp> =
        api.logout(LogoutReq().also { it.tId = getUserId() }).map { it.data ?: LogoutRsp() }
            .doFinally {
                profile = null
                listOf(KEY_UID, KEY_NICK, KEY_ICON, KEY_TOKEN).forEach { PrefsUtil.putString(it, null) }
                EventBus.getDefault().post(LogoutEvent())
            }

    override fun getUserInfo(uid: Long): Observable<Resource<UserInfoRsp>> =
        api.getUserInfo(UserInfoReq().also { it.tId = getUserId(); it.lUid = uid })
            .map { Resource(DataFrom.NET, it.data, if (it.code < 0) Exception("getUserInfo " + it.code) else null) }

    override fun getMaterialRecordList(lastId: Long): Observable<MaterialRecordListRsp> =
        api.getMaterialRecordList(MaterialRecordListReq().also { it.tId = getUserId(); it.lNextId = lastId })
            .map { it.data ?: MaterialRecordListRsp() }

    override fun postMaterialRecord(list: List<MaterRecordWrap>): Observable<PostMaterialRecordRsp> =
        api.postMaterialRecord(PostMaterialRecordReq().also { it.tId = getUserId(); it.vRec = ArrayList(list) })
            .map { it.data ?: PostMaterialRecordRsp() }

    override fun setUserRank(rank: Int) {
        // Changes only the in-memory profile; nothing is kept in the preferences, and while signed
        // out nothing happens.
        profile?.iRank = rank
    }

    private fun setUser(rsp: LoginRsp) {
        val base = rsp.tProfile?.tBase
        // A null nickname, icon or token becomes an empty string in memory, while the preferences
        // below get the raw values, which may be null.
        keep(rsp.lUid, base?.sNickname ?: "", base?.sIcon ?: "", rsp.sToken ?: "")
        PrefsUtil.putString(KEY_UID, rsp.lUid.toString())
        PrefsUtil.putString(KEY_NICK, base?.sNickname)
        PrefsUtil.putString(KEY_ICON, base?.sIcon)
        PrefsUtil.putString(KEY_TOKEN, rsp.sToken)
        // Posted after both memory and the preferences are updated, so subscribers see the new
        // user.
        EventBus.getDefault().post(LoginSuccessEvent())
    }

    private fun keep(uid: Long, nick: String, icon: String, token: String) {
        // Builds a new profile each time, so a rank set earlier through setUserRank is dropped.
        profile = UserProfile().also { it.tBase.lUid = uid; it.tBase.sNickname = nick; it.tBase.sIcon = icon }
        this.token = token
    }

    /**
     * Anyone may read it; only keep writes it.
     */
    @Volatile
    var token: String = ""
        private set

    companion object {
        private const val KEY_UID = "login_uid"
        private const val KEY_NICK = "login_nickname"
        private const val KEY_ICON = "login_icon"
        private const val KEY_TOKEN = "login_token"
    }
}
