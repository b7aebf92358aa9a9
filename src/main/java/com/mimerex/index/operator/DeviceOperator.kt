/*
 * Provides the option menu for one Device. showOption opens a list dialog whose entries are routed
 * by action code to rename, reset-name, change-address or delete flows. Each flow edits the shared
 * item in place and then passes it to the callback registered through rename, delete or
 * changeAddr, so those should be registered before showOption is called. Dialogs are created
 * lazily and reused on later showings. Changing the address first queries the repository on the
 * lifecycle scope for a channel clash in the same scene, and only then sends the channel command
 * and updates the item.
 */
package com.mimerex.index.operator

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.lifecycle.LifecycleCoroutineScope
import com.mimerex.common.R
import com.mimerex.common.bean.DialogItemBean
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.NetrixCmd
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.dialogv2.EsureDialog
import com.mimerex.common.widget.dialogv2.InputDialog
import com.mimerex.common.widget.dialogv2.ListDialog
import com.mimerex.common.widget.dialogv2.SetAddrDialog
import com.mimerex.common.widget.dialogv2.TipDialog
import com.mimerex.index.bean.Device
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.utils.to3StringFormat
import kotlinx.coroutines.launch

/**
 * context is cast to Activity both here and wherever a dialog is shown, so constructing this with
 * a non-Activity context throws a ClassCastException.
 */
class DeviceOperator(val context: Context,val item : Device,val scope: LifecycleCoroutineScope) {
    private val operRequestHelper = OperRequestHelper(context as Activity)
    private var optionDialog : ListDialog? = null
    private var renameDialog : InputDialog? = null
    private var setAddrDialog : SetAddrDialog? = null
    private var tipDialog : TipDialog? = null
    private var tipEsureDialog : EsureDialog? = null

    /**
     * The second argument is the action code that onOptionItemClick switches on, not the position.
     * For example, position 1 has code 4 (reset name) and position 3 has code 2 (delete). Cancel
     * has code 3, which has no branch, so picking it only lets the list dialog handle the click.
     */
    private var optionList : MutableList<DialogItemBean>
        = mutableListOf<DialogItemBean>() .apply {
            this.add(DialogItemBean(R.string.rename,0))
            this.add(DialogItemBean(R.string.reset_name,4))
            this.add(DialogItemBean(R.string.change_address,5))
            this.add(DialogItemBean(R.string.delete,2,R.color.colorRed))
            this.add(DialogItemBean(R.string.cancel,3))
    }
    private var onRename : ((OperRequestHelper?,Device)->Unit)? = null
    private var onDelete : ((OperRequestHelper,Device)->Unit)? = null
    private var onChangeAddr : ((Device)->Unit)? = null
    private val repository = DeviceRepository()
    /**
     * Each setter stores the callback and returns this for chaining. Calling a setter again
     * replaces the earlier callback, and any callback never set is simply skipped at invoke time.
     */
    fun rename(block: ( OperRequestHelper?,Device) -> Unit):DeviceOperator{
        this.onRename = block
        return this
    }
    fun delete(block:( operRequestHelper: OperRequestHelper,Device) -> Unit):DeviceOperator{
        this.onDelete = block
        return this
    }
    fun changeAddr(block: (Device) -> Unit):DeviceOperator{
        this.onChangeAddr = block
        return this
    }
    fun showOption(){
        // The list dialog is built once and reused. Its width is 219 dp converted with the system
        // display metrics, for example 438 px at density 2.0.
        if (optionDialog==null){
            this.optionDialog = ListDialog().list(optionList)
                .dialogWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 219f, Resources.getSystem().displayMetrics).toInt()).cancelable(false)
            this.optionDialog?.setOnItemClick {
                onOptionItemClick(it)
            }
        }
        this.optionDialog!!.showInActivity(context as Activity)
        // The title is set after showing, on every call, so it follows any rename made since the
        // last showing.
        this.optionDialog!!.setTitle(item.name)

    }

    private fun onOptionItemClick(it: Int) {
        // The position is mapped back to the bean and its action is used instead of the raw index,
        // so the list order can change without touching the when branches.
        val item = optionList[it]
        when(item.action){
            0 -> { showRenameDialog()}
            2 -> { showDeleteDialog() }
            4 -> { showResetNameDialog() }
            5 -> { showChangeAddrDialog() }
        }
    }
    private fun showDeleteDialog(){
        operRequestHelper
            .title(context.resources.getString(R.string.delete))
            .operMsg(context.resources.getString(R.string.device_delete_confirm_tip))
            .confirm(context.resources.getString(R.string.delete))
            .sceondContent(item.name)
            .subContent("CH: ${item.channel.toInt().to3StringFormat()}")
            .subColor(R.color.colorTextGrey)
            .titleColor(R.color.colorRed)
            .confirmColor(R.color.colorRed)
            .request { onDelete?.invoke(operRequestHelper,item) }

    }
    private fun showRenameDialog(){
        if (renameDialog==null){
            this.renameDialog =
                InputDialog()
                .title(context.resources.getString(R.string.rename))
                .content(item.name)
                .confirmText(context.resources.getString(R.string.rename))
                .empty(context.resources.getString(R.string.fixture_name_empty_tip))
                .cancelable(false)
                .maxLength(18)
            // item.name is changed before the callback runs, and null is passed where the reset
            // flow passes the helper. Callbacks must therefore allow a null helper.
            renameDialog!!.setOnConfrim {
                item.name = it
               onRename?.invoke(null,item)
               renameDialog!!.dismiss()
            }
        }else{
            // A reused dialog keeps the text typed last time, so it is refilled with the current
            // name before each showing.
            renameDialog!!.setContent(item.name)
        }
        renameDialog!!.showInActivity(context as Activity)
    }
    private fun showResetNameDialog(){
        operRequestHelper
            .title(context.resources.getString(R.string.reset_name))
            .operMsg(context.resources.getString(R.string.reset_name_confirm))
            .confirm(context.resources.getString(R.string.confirm))
            .subContent("${context.resources.getString(R.string.reset_name_tip_sub)}\n${item.originalName}")
            .subColor(R.color.colorWhite)
            .titleColor(R.color.colorBaseBlue1)
            .confirmColor(R.color.colorBaseBlue1)
            .request {
                // The name is reverted in place before the callback, so the callback receives the
                // item already carrying originalName.
                this.item.name = this.item.originalName
                onRename?.invoke(operRequestHelper,this.item)
            }
    }
    private fun showChangeAddrDialog(){
        if (this.setAddrDialog==null){
            this.setAddrDialog = SetAddrDialog()
                .cancelable(false)
        }

    	// The listener is re-registered on every showing. The dialog closes at once, while the
    	// channel check continues in the launched coroutine.
    	this.setAddrDialog!!.setOnConfrim {
            checkChIsExist(it)
            this.setAddrDialog!!.dismiss()
        }
        this.setAddrDialog!!.showInActivity(context as Activity)
        this.setAddrDialog!!.hideName()
        this.setAddrDialog!!.setTitle((context as Activity).resources.getString(R.string.ch_change))
        this.setAddrDialog!!.setContent((item.channel))
    }

    private fun checkChIsExist(ch:String){
        scope.launch {
            // look for another device in the same scene already using this channel
            val conditionArr = mutableListOf<String>().apply {
                this.add(" cast(channel as int)=? and sceneId=?")
                this.add(ch)
                this.add(item.sceneId.toString())
            }.toTypedArray()
            // The repository query runs inside the lifecycle scope, so the result is dropped if
            // that scope is cancelled first.
            val devices = repository.getDeviceList(conditionArr,"")
            if (devices.isEmpty()){
                // The command is sent before item.channel is overwritten because sendChCmd passes
                // the old channel as its last argument. For example, changing from "7" to "12"
                // sends ch "12" with old channel 7.
                sendChCmd(ch)
                item.channel = ch
                onChangeAddr?.invoke(item)
            }else{
                showTipDialog(context.resources.getString(R.string.change_address),
                    context.resources.getString(R.string.ch_exist)
                ){
                    // Retry reopens the change-address dialog, which is filled again with the
                    // item's unchanged channel.
                    showChangeAddrDialog()
                }
            }
        }

    }

    private fun showTipDialog(tit:String,content:String,block: () -> Unit){
        // Title and content are applied only when the dialog is first created. The block is
        // rebound on every call, so later calls run their own block.
        if (this.tipEsureDialog==null){
            this.tipEsureDialog = EsureDialog()
                .title(tit)
                .content(content)
                .confirmText(context.resources.getString(R.string.retry))
            .cancelable(false)
        }
        this.tipEsureDialog!!.setOnConfrim {
            block()
            tipEsureDialog?.dismiss()
        }
        this.tipEsureDialog!!.showInActivity(context as Activity)
    }
    private fun sendChCmd(ch:String){
        // A type 0 device gets a command only while isQuitMesh is 0. Other types send through
        // the current transmitter's mac, and nothing is sent when there is none.
        if (item.type==0){
            if (item.isQuitMesh==0){
                // Netrix devices take only the mac and the new channel, and the return skips the
                // generic NanCmd path.
                if (item.deviceType == "netrix"){
                    NetrixCmd.setCh(item.mac,ch)
                    return
                }
                NanCmd.setCh(item.mac,item.deviceType,item.type,ch,item.channel.toInt())
            }
        }else{
            TransmitterManger.current?.let {
                NanCmd.setCh(it.mac,item.deviceType,item.type,ch,item.channel.toInt())
            }
        }

    }
}
