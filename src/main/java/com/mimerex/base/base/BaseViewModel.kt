package com.mimerex.base.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mimerex.base.bean.BaseResponse
import com.mimerex.base.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs server requests and database work off the main thread; results and failures come back
 * through the callbacks, which usually post to LiveData.
 */
open class BaseViewModel : ViewModel() {

    /** A server request whose payload is handed to success; a failed envelope or call reaches error. */
    fun <T> launch(block: suspend () -> BaseResponse<T>, success: (T) -> Unit, error: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { block() }
                val data = resp.data
                if (resp.isSuccess() && data != null) success(data) else error(resp.msg)
            } catch (e: Exception) {
                LogUtil.e("request failed: ${e.message}")
                error(errorKey(e))
            }
        }
    }

    /** A server operation with no payload: only the envelope's success counts. */
    fun <T> operLaunch(block: suspend () -> BaseResponse<T>, success: () -> Unit, error: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { block() }
                if (resp.isSuccess()) success() else error(resp.msg)
            } catch (e: Exception) {
                LogUtil.e("request failed: ${e.message}")
                error(errorKey(e))
            }
        }
    }

    /** A transport failure is reported as "network_error", which the screens show translated. */
    private fun errorKey(e: Exception) = if (e is java.io.IOException) "network_error" else e.message ?: e.toString()

    /** The trailing-lambda form, `sqlLaunch { ... }`, used by the view models. */
    fun sqlLaunch(block: suspend () -> Unit) = sqlLaunch(block, {})

    /** Database work on a background thread; an exception from the block goes to error. */
    fun sqlLaunch(block: suspend () -> Unit, error: (Throwable) -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                LogUtil.e("database work failed: ${e.message}")
                error(e)
            }
        }
    }
}
