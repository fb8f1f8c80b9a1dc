/*
 * Holds a fixed placeholder string and exposes it read-only as LiveData for the notifications
 * screen to observe.
 */
package jp.valtavex.quick.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
