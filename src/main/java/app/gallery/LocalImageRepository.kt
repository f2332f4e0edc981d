package app.gallery

import android.content.ContentResolver
import android.content.ContentUris
import android.provider.MediaStore
import android.text.TextUtils
import com.bi.minivideo.main.camera.localvideo.bean.ImageBean
import com.yy.mobile.config.BasicConfig
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import java.io.File

object LocalImageRepository {

    /**
     * Query local media store by rx.
     */
    fun loadBuckets(): Maybe<List<ImageBucket>> {
        // The query is deferred until subscription and runs on the subscribing thread.
        return Maybe.create<List<ImageBucket>> { emitter ->
            emitBuckets(emitter)
        }
    }

    /**
     * Query local image buckets.
     *
     * @param emitter The emitter that receives the buckets.
     */
    private fun emitBuckets(emitter: MaybeEmitter<List<ImageBucket>>) {
        try {
            val bucketMap = queryBuckets()
            val resultList = mutableListOf<ImageBucket>()
            for (item in bucketMap.entries) {
                resultList.add(ImageBucket(item.key, item.value))
            }
            // The map keeps insertion order, so "All Photos" is always the first bucket emitted.
            emitter.onSuccess(resultList)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure reaches subscribers only as ERROR_LOADING. The original exception is
            // printed, not passed on.
            emitter.onError(Throwable(ERROR_LOADING))
        }
    }

    /**
     * Query local media store.
     */
    fun queryBuckets(): MutableMap<String, MutableList<String>> {
        val bucketMap = mutableMapOf<String, MutableList<String>>()
        // store all the photos as the first
        val allPhotos = mutableListOf<String>()
        // Inserted before the query so it is always present, even when the store has no images. A
        // media bucket literally named "All Photos" shares this same list.
        bucketMap["All Photos"] = allPhotos
        val mediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
        )
        val contentResolver: ContentResolver = BasicConfig.getInstance().appContext.contentResolver
        contentResolver.query(
            mediaStoreUri, projection, null,
            null, null
        )?.let { cursor ->
            val tagsColumn = cursor.getColumnIndex(projection[0])
            val data = cursor.getColumnIndex(projection[1])
            while (cursor.moveToNext()) {
                val bucketName = cursor.getString(tagsColumn)
                val filePath = cursor.getString(data)
                // Rows with an empty bucket name or path are skipped, as are paths whose file no
                // longer exists on disk.
                if (!TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(filePath)) {
                    val imgFile = File(filePath)
                    if (imgFile.exists()) {
                        // A path appears at most once per list. The contains check is a linear
                        // scan, so this is quadratic in the number of images.
                        if (!allPhotos.contains(filePath)) {
                            allPhotos.add(filePath)
                        }
                        if (bucketMap[bucketName] == null) {
                            bucketMap[bucketName] = mutableListOf()
                        }
                        val bucketList = bucketMap[bucketName]!!
                        if (!bucketList.contains(filePath)) {
                            bucketList.add(filePath)
                        }
                    }
                }
            }
            cursor.close()
        }
        return bucketMap
    }

    /**
     * Query local media store by rx.
     */
    fun loadImages(
        filterFormats: Boolean,
        selection: String?,
        selectionArgs: Array<String>?
    ): Maybe<List<ImageBean>> {
        // The query is deferred until subscription and runs on the subscribing thread.
        return Maybe.create<List<ImageBean>> { emitter ->
            emitImages(filterFormats, selection, selectionArgs, emitter)
        }
    }

    /**
     * Query local media store.
     *
     * @param filterFormats true if need to filter out images with unwanted format.
     * @param emitter The emitter that receives the images.
     */
    private fun emitImages(
        filterFormats: Boolean,
        selection: String?,
        selectionArgs: Array<String>?,
        emitter: MaybeEmitter<List<ImageBean>>
    ) {
        try {
            val resultList = queryImages(filterFormats, selection, selectionArgs)
            emitter.onSuccess(resultList)
            emitter.onComplete()
        } catch (e: Exception) {
            e.printStackTrace()
            emitter.onError(Throwable(ERROR_LOADING))
        }
    }

    /**
     * Query local media store.
     *
     * @param filterFormats true if need to filter out images with unwanted format.
     * @param selection A filter declaring which rows to return, formatted as an SQL
     * WHERE clause (excluding the WHERE itself).
     * @param selectionArgs You may include ?s in selection, which will be replaced by
     * the values from selectionArgs, in order that they appear in the
     * selection. The values will be bound as Strings.
     * @return the list contains all the queried images.
     */
    fun queryImages(
        filterFormats: Boolean,
        selection: String?,
        selectionArgs: Array<String>?
    ): List<ImageBean> {
        val resultList = mutableListOf<ImageBean>()
        val mediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        // Newest first, by the time each image was added to the store.
        val sortList = MediaStore.Images.Media.DATE_ADDED + " desc"
        val contentResolver: ContentResolver = BasicConfig.getInstance().appContext.contentResolver
        // A null projection returns every column. This is needed because _ID and DISPLAY_NAME are
        // read below. The projection array only supplies the DATA column name.
        contentResolver.query(
            mediaStoreUri, null, selection,
            selectionArgs, sortList
        )?.let { cursor ->
            val columnIndex = cursor.getColumnIndex(projection[0])
            while (cursor.moveToNext()) {
                val filePath = cursor.getString(columnIndex)
                if (!TextUtils.isEmpty(filePath)) {
                    val imgFile = File(filePath)
                    // Case-insensitive suffix test with no dot, so "a.PNG" passes but "a.jpeg"
                    // does not.
                    val formatCheck  = !filterFormats || filePath.endsWith("jpg", true) || filePath.endsWith("png", true)
                    if (imgFile.exists() && formatCheck) {
                        // Throws if the _ID column is absent. emitImages turns that into
                        // ERROR_LOADING.
                        val thumbnailId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                        val displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                        // The content URI is built from the row's _ID, e.g. the image content URI
                        // plus "/42".
                        val imgUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, thumbnailId)
                        resultList.add(ImageBean(thumbnailId, imgUri, displayName, filePath))
                    }
                }
            }
            cursor.close()
        }
        return resultList
    }

    internal const val ERROR_LOADING = "Loading images error"
}
