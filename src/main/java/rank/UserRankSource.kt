package rank

import com.ai.fly.login.LoginService
import tv.athena.core.axis.Axis

/** The signed-in user's rank: VIP while a subscription is held. */
class UserRankSource {
    fun currentRank(): Int =
        if (Axis.getService(LoginService::class.java)?.isMember() == true) VipRank.VIP.rank() else VipRank.NORMAL.rank()

    companion object {
        val instance = UserRankSource()
    }
}
