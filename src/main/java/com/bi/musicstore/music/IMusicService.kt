package com.bi.musicstore.music

/**
 * Music Service, 抽象获取音乐相关业务, 比如获取音乐列表, 搜索音乐
 * 上传音乐, 和音乐分类列表等
 */
interface IMusicService {
    /**
     * These hand back results as return values. Only uploadFile reports through a listener.
     */
    fun postMusic(musicItem: MusicItem, broadcast: String): MusicResult<PostData>

    fun fetchCategory(): MusicResult<List<MusicCategory>>

    fun fetchMusicList(categoryId: Int, cursor: Long?): MusicResult<MusicListData>

    fun searchMusic(keyword: String, cursor: Long?): MusicResult<MusicListData>

    /**
     * @param path 待上传的文件路径
     */
    fun uploadFile(path: String, listener: MSUploadListener)
}
