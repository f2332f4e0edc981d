/*
 * Mutable parameter holder for a pro-edit export; every field has a default, so an instance can be
 * built empty and filled in later.
 */
package com.ai.material.pro.post.bean

data class ProEditExportParam(
    var code: Int? = 0,
    var materialId: String? = null,
    var patternId: String? = null,
    var config: String = "",
    var minVersion: String? = null,
    var proMaterialLocalPath: String? = null, //模板本地路径
    var proMaterialCoverPath: String? = null,
    var effectResultVideoPath: String? = null
) {

    /**
     * Prints one field per line, each followed by a comma except the last; null fields appear as
     * the text null.
     */
    override fun toString(): String {
        return "code:" + code + ",\n" +
                "materialId:" + materialId + ",\n" +
                "patternId:" + patternId + ",\n" +
                "config:" + config + ",\n" +
                "minVersion:" + minVersion + ",\n" +
                "proMaterialLocalPath:" + proMaterialLocalPath + ",\n" +
                "proMaterialCoverPath:" + proMaterialCoverPath + ",\n" +
                "effectResultVideoPath:" + effectResultVideoPath
    }
}
