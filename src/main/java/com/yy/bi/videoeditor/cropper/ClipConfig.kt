/*
 * Carries the settings for a clip job: input file paths, a flat list of clip values, and whether
 * to keep audio and aspect ratio. Builder starts from empty lists, keepAudio true and keepRatio
 * false, and each setter returns the builder so calls can chain. build() hands its current lists
 * to ClipConfig without copying them.
 */
package com.yy.bi.videoeditor.cropper

class ClipConfig(val inputList: List<String>,//输入的文件列表
                 val clipList: List<Long>,
                 val keepAudio: Boolean,
                 val keepRatio: Boolean) {
    class Builder constructor() {
        //返回文件路径列表
        private var inputPaths: MutableList<String> = arrayListOf()

        private var clipRanges: MutableList<Long> = arrayListOf()
        private var keepAudio: Boolean = true
        private var keepRatio: Boolean = false

        constructor(inputList: MutableList<String>,
                    clipList: MutableList<Long>,
                    //返回是否保留音频
                    keepAudio: Boolean,
                    //返回是否保证比例不变
                    keepRatio: Boolean
        ) : this() {
            this.inputPaths = inputList
            this.keepAudio = keepAudio
            this.keepRatio = keepRatio
            this.clipRanges = clipList
        }

        fun setClipRanges(clipList: MutableList<Long>): Builder {
            this.clipRanges = clipList
            return this
        }

        fun setKeepAudio(keep: Boolean): Builder {
            this.keepAudio = keep
            return this
        }

        fun setInputPaths(inputList: MutableList<String>): Builder {
            this.inputPaths = inputList
            return this
        }

        fun setKeepRatio(keep: Boolean): Builder {
            this.keepRatio = keep
            return this
        }

        /**
         * A list passed into a setter is shared with every config built afterwards, so later
         * changes to that list show up in those configs.
         */
        fun build(): ClipConfig {
            return ClipConfig(inputPaths, clipRanges, keepAudio, keepRatio)
        }
    }
}
