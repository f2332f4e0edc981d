/*
 * Retrofit interface for resource lists: categories in one call, and backgrounds or stickers by
 * type and page. Type and page are passed as query parameters, and each reply is wrapped in
 * Result.
 */
package app.sticker.api

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import retrofit2.Call
import retrofit2.http.Query

interface ResourceService {

    fun getCategories(): Call<Result<CategoryResult>>

    fun getBackgrounds(@Query("type") type: String,
                       @Query("page") page: Int): Call<Result<BgResult>>

    fun getStickers(@Query("type") type: String,
                    @Query("page") page: Int): Call<Result<StickerResult>>

}
