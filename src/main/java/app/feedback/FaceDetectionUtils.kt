/*
 * Decides from a JSON config keyed by serverAiType, whose entries may carry a need_face flag,
 * whether inputs need face detection. needsFaceDetection checks one type, anyTaskNeedsFace applies
 * it to every task's params, and markFaceDetection writes the results onto each InputBean and its
 * multiPath items.
 */
package app.feedback

import android.text.TextUtils
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import org.json.JSONObject

/**
 * 判断某个 serverAiType 的 need_face 属性
 */
fun needsFaceDetection(jsonObject: JSONObject, serverAiType: String?): Boolean {
    if (TextUtils.isEmpty(serverAiType)) return false
    // A missing or non-object entry gives null, so the result falls back to false.
    val appAlgMap = jsonObject.optJSONObject(serverAiType)
    return appAlgMap?.optBoolean("need_face") ?: false
}

/**
 * 判断任务列表中是否有任一任务需要检测人脸
 */
fun anyTaskNeedsFace(jsonObject: JSONObject, tasks: List<InputMultiBean.AITask>?): Boolean {
    // True as soon as any param of any task hits; null tasks, config or params count as false.
    return tasks?.any { task ->
        task.serverInputCfg?.params?.any { param ->
            needsFaceDetection(jsonObject, param.serverAiType)
        } ?: false
    } ?: false
}

/**
 * 标记列表中所有 InputBean 及其 multiPath 的 needFaceDetection 字段
 *
 * @param extendInfoStr 按 JSON 解析的配置内容
 * @param inputList 待标记的 InputBean 列表
 */
fun markFaceDetection(extendInfoStr: Any?, inputList: List<InputBean>?) {
    if (extendInfoStr == null || inputList == null) return

    try {
        // If parsing fails, it throws before any bean is touched, and the catch below swallows the
        // error.
        val extendInfo = JSONObject(extendInfoStr.toString())

        inputList.forEach { inputBean ->
            // 1. 判断主任务
            inputBean.needFaceDetection = needsFaceDetection(extendInfo, inputBean.serverAiType)

            // 2. 如果主任务未命中，再检查 tasks
            if (!inputBean.needFaceDetection) {
                // Tasks can only switch the flag on; a true from the main type is kept.
                inputBean.needFaceDetection = anyTaskNeedsFace(extendInfo, inputBean.aiTasks)
            }

            // 3. 遍历 multiPath
            inputBean.multiPath?.forEach { multiPath ->
                multiPath.needFaceDetection = anyTaskNeedsFace(extendInfo, multiPath.aiTasks)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
