/*
 * Exposes a fixed placeholder string as read-only LiveData; only the private MutableLiveData can
 * change it.
 */
package jp.valtavex.quick.ui.paypayfleamarket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class paypayfleamarketViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is paypayfleamarket Fragment"
    }
    val text: LiveData<String> = _text
}
