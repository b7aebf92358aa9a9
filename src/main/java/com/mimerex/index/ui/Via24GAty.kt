/*
 * Runs a screen where the user fills a list of input rows for the device given by `id` and `code`,
 * then submits them. Rows are added or removed through the adapter's child clicks, and each change
 * is pushed back to the adapter with a full redraw. The view model drives the screen through three
 * observed values. `changeData` sets the colour of the done button, `refreshSta` redraws the list,
 * and `sta` closes the screen. A done tap passes a time gate and then `checkForm`. Next comes
 * `checkChannelIsExist`, whose callback runs `startAdd` inside `operRequestHelper.request`. The
 * `sta` observer later dismisses that request and posts event 512.
 */
package com.mimerex.index.ui

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.databinding.ActivityVia24gBinding
import com.mimerex.index.viewmodel.Via24GViewModel
import org.greenrobot.eventbus.EventBus

class Via24GAty:BaseViewBAty<ActivityVia24gBinding, Via24GViewModel>(){
    /**
     * Written by the ARouter injector from the intent extra "code"; stays 0 when the extra is
     * absent.
     */
    @JvmField
    var code:Int = 0
    @JvmField
    var id:Int = 0
    private lateinit var adp:LightControlAdapter
    /**
     * Time of the last accepted done tap, in milliseconds, used by the 300 ms gate in
     * initListener.
     */
    private var lastDoneTime = 0L
    private val pagerDelegate = PagerDelegate()
    private val operRequestHelper = OperRequestHelper(this)
    /**
     * One drawable builder shared by both button states; each call sets corner and colour again
     * before `into`.
     */
    private var quickDrawable = QuickDrawable()
    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.via_24g)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        // Only the background colour changes here; the click still reaches done(), where checkForm
        // decides.
        setBtnDisable((binding.btnDone))
    }

    private fun setBtnEnable(view:View){
        quickDrawable.corner(23).color(
            ContextCompat.getColor(this@Via24GAty,R.color.colorBaseBlue))
            .into(view)
    }
    private fun setBtnDisable(view:View){
        quickDrawable.corner(23).color(
            ContextCompat.getColor(this@Via24GAty,R.color.colorBaseBlack))
            .into(view)
    }
    override fun initData() {
        super.initData()
        // initRecycler must run before initRequest, because the refreshSta observer calls the
        // lateinit `adp`.
        initRecycler()
        initRequest()
        initListener()
        // Starts the screen with one input row, using the same call as the add button.
        viewModel.addAnother()
    }

    private fun initRecycler(){
        // The adapter gets the view model's emptyDevice and db.list, so row edits land in
        // view-model state.
        adp = LightControlAdapter(viewModel.emptyDevice,viewModel.db.list,this,lifecycleScope)
        val rv = binding.rv
        adp.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            if(view.id==com.mimerex.index.R.id.cl_add){
                addAnotherInput()
            }else if(view.id == com.mimerex.index.R.id.iv_remove){
                removeInput(i)
            }
        }
        pagerDelegate.with(rv,adp)
            .linerLayoutManger(this@Via24GAty)
            .init(this@Via24GAty)
    }
    private fun initRequest(){
        // Only the value 1 shows the enabled colour; any other value shows the disabled one.
        viewModel.changeData.observe(this) {
            if(it!=1){
                setBtnDisable((binding.btnDone))
            }else{
                setBtnEnable((binding.btnDone))
            }
        }
        // Any emission of `sta`, whatever its value, ends the screen; the event is posted before
        // finish so listeners get it first.
        viewModel.sta.observe(this){
            operRequestHelper.dismiss()
            LogUtil.d("2.4g添加完毕，退出界面")
            EventBus.getDefault().post(NormalEventBean(512,""))
            finish()
        }
        viewModel.refreshSta.observe(this) {
            adp.notifyDataSetChanged()
        }
        viewModel.getDevice(id)
    }
    private fun initListener(){
        binding.btnDone.setOnClickListener {
            // lastDoneTime moves only on accepted taps: with taps at 0, 200 and 400 ms, the 200 ms
            // tap is dropped and the 400 ms tap runs.
            if((System.currentTimeMillis()-lastDoneTime)>300){
                lastDoneTime = System.currentTimeMillis()
                done()
            }
        }
       binding.navi.setLeftClick {
           finish()
       }
   }

    private fun done(){
        if(!viewModel.checkForm()){
            return
        }
        // The trailing lambda runs only if checkChannelIsExist calls it; its dismiss comes from
        // the `sta` observer.
        viewModel.checkChannelIsExist(
            this, id, code
        ){
            operRequestHelper.request {
                viewModel.startAdd(this,id,code)
            }
        }
    }
    //添加下一次输入
    private fun addAnotherInput(){
        viewModel.addAnother()
        adp.notifyDataSetChanged()
    }
    //移除一次输入
    private fun removeInput(pos:Int){
        viewModel.removeInput(pos)
        adp.notifyDataSetChanged()
    }
}
