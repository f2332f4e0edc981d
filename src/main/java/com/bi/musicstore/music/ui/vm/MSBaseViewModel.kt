/*
 * Open AndroidViewModel base that the local, store and upload view models extend.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel

open class MSBaseViewModel(app: Application): AndroidViewModel(app)
