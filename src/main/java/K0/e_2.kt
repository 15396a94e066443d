package K0

import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/** 27: the factory of O_2; 28: the SAVED_STATE_REGISTRY_OWNER key; 29: the VIEW_MODEL_STORE_OWNER key. */
class e_2(val kind: Int) : ViewModelProvider.Factory, CreationExtras.Key<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (kind) {
        27 -> O_2() as T
        else -> throw UnsupportedOperationException("e_2($kind) is a key")
    }
}
