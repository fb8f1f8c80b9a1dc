/*
 * Exposes a fixed text string to observers as read-only LiveData, backed by a private mutable
 * value set at construction.
 */
package jp.valtavex.quick.ui.warehouse

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class warehouseViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Data WareHouse Fragment"
    }
    val text: LiveData<String> = _text
}
