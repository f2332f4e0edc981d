package com.dralavo.onlinegallery

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dralavo.onlinegallery.bean.OnlineImage

/** The gallery screen's state shared with its category pages: the picture picked last. */
class OnlineGalleryViewModel : ViewModel() {
    val selectedImage = MutableLiveData<OnlineImage>()
}
