package rank

/** The user's rank as the server's user profile carries it (`UserProfile.iRank`). */
enum class VipRank(private val value: Int) {
    NORMAL(0),
    VIP(1);

    fun rank(): Int = value
}
