/*
 * Contract for an AB-test service: initialize it with a context, app id and user id, then check
 * completion directly or observe it through LiveData before reading per-test variants and the map
 * of all flags.
 */
package mt.service.abtest

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.LiveData

/**
 * AB测试接口
 */
@Keep
interface IABTestService  {

    //初始化ABTest
    fun initABTest(context: Context, appid: String, userid: String)

    //初始化是否完成
    fun isInitFinish():Boolean

    //初始化完成感知
    fun isInitFinishLiveData(): LiveData<Boolean>

    fun bannerABTest(): Int

    /**
     * 付费视频
     */
    fun purchaseVideoTest(): Int

    fun makeDialogIsQuality(): Boolean

    /**
     * 水印AB测试：是否为A计划
     */
    fun watermarkTestPlanA(): Boolean

    /**
     * 水印AB测试：是否为默认计划
     */
    fun watermarkTestDefault(): Boolean

    /**
     * 所有AB测试的标记
     */
    fun abtestConfig(): Map<String,String>
}
