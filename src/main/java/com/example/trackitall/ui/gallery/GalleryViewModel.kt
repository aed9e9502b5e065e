/*
 * Holds a fixed placeholder text in private mutable LiveData and exposes it to observers only
 * through the read-only text.
 */
package com.example.trackitall.ui.gallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is gallery Fragment"
    }
    val text: LiveData<String> = _text
}
