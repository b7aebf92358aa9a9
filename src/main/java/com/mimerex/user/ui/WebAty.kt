/*
 * Shows one page in a WebView under a navigation bar titled with title, loading url. Both are
 * plain public fields that must hold their values before initUI and initData read them. A failed
 * main-frame load hides the WebView and shows a dialog whose confirm closes the screen.
 */
package com.mimerex.user.ui

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.BaseViewModel
import com.mimerex.common.widget.dialog.TipDialog
import com.mimerex.user.R
import com.mimerex.user.databinding.ActivityWebBinding

class WebAty : BaseViewBAty<ActivityWebBinding, BaseViewModel>() {
    @JvmField
    var url = ""

    @JvmField
    var title = ""

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(title)
        binding.navi.setLeftIcon(R.drawable.ic_return)
    }

    override fun initData() {
        super.initData()
        // The client is installed before loadUrl so errors from the first load are caught.
        binding.wv.webViewClient = object : WebViewClient() {
            // This overload also fires for failed subresources, so only a failed main frame hides
            // the whole page.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                if (!request.isForMainFrame) return
                // The dialog cannot be cancelled, so its confirm, which finishes the activity, is
                // the only way to close it.
                binding.wv.visibility = View.GONE
                TipDialog().title(resources.getString(R.string.error)).content(resources.getString(com.mimerex.common.R.string.network_error)).confirmText(
                    resources.getString(R.string.retry)
                ).cancelable(false).let {
                    it.setOnConfrim {
                        finish()
                    }
                    it.showInActivity(this@WebAty)
                }
            }
        }
        binding.wv.loadUrl(url)
        initListener()

    }

    private fun initListener() {
        binding.navi.setLeftClick {
            finish()
        }
    }


}
