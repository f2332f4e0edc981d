/*
 * A source-only annotation whose companion holds model type keys matching the VenusModelData JSON
 * keys, with a full list and a smaller subset.
 */
package com.dralavo.venus.bean

/**
 * SOURCE retention drops the annotation from the compiled output, but the companion arrays remain
 * usable at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class VenusModelType {
    companion object {
        /**
         * Holds all ten keys, one for each list in VenusModelData.
         */
        val ALL_MODEL_TYPES =
            arrayOf(
                "venus",
                "vn2Portrait",
                "vn2Face",
                "vn2Clothes",
                "vn2Sky",
                "vn2Head",
                "vn2Hair",
                "vn2Animal",
                "vn2Comic",
                "vn2Cartoon"
            )
        /**
         * Each entry also appears in ALL_MODEL_TYPES, and vn2Clothes, vn2Sky, vn2Hair, vn2Animal
         * and vn2Cartoon are left out.
         */
        val SUBSET_MODEL_TYPES =
            arrayOf(
                "venus",
                "vn2Portrait",
                "vn2Face",
                "vn2Head",
                "vn2Comic"
            )
    }
}
