package com.dralavo.templatemaker.bean

/** The configuration of a custom template by its make id: the background video and the effects by position. */
class GetConfBymakeIdRsp(var code: Int = 0, var data: Data? = null) {
    class Data(var bgVideoInfo: TmpBgVideo? = null, var effectItems: Map<Int, EffectItem>? = null)
}
