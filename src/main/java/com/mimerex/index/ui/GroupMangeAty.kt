/*
 * Lets the user pick which devices belong to a group. The view model loads devices for `id` and
 * `sceneId` into a two-column paged grid, and the ids selected at load time are remembered.
 * Tapping a device that can join toggles its selection. On done, the current selection is compared
 * with that snapshot. If it differs, a `GroupConfigDialog` applies the change and, on success,
 * updates the toggle status, posts an event with the unit-type result and finishes; if it does not
 * differ, the screen simply finishes. `MsgLooper` is locked with 102 while resumed and set to -1
 * on each exit path.
 */
package com.mimerex.index.ui

import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.common.R
import com.mimerex.index.adapter.GroupMangeAdapter
import com.mimerex.index.bean.Device
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.databinding.ActivityGroupMangeBinding
import com.mimerex.index.nanhelper.GroupConfigDialog
import com.mimerex.index.viewmodel.GroupMangeViewModel
import com.mimerex.nanlinksdk.queue.MsgLooper

import org.greenrobot.eventbus.EventBus

class GroupMangeAty : BaseViewBAty<ActivityGroupMangeBinding, GroupMangeViewModel>() {

    /**
     * Group id passed to `getDevice`, `GroupConfigDialog` and `updGroupToggleStatus`.
     */
    @JvmField
    var id = 0

    @JvmField
    var sceneId = 0

    @JvmField
    var title = ""

    /**
     * `meshAddr`, `groupCode` and `code` are only handed to `GroupConfigDialog`.
     */
    @JvmField
    var meshAddr = 0

    @JvmField
    var groupCode = 0

    @JvmField
    var code = 0


    private lateinit var adp: GroupMangeAdapter

    private val pagerDelegate = PagerDelegate()

    private var quickDrawable = QuickDrawable()

    /**
     * Ids of devices selected when the data loaded, in list order. `onDone` compares the new
     * selection against this list position by position.
     */
    private val oldSelect = mutableListOf<Int>()


    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(title)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        setBtnEnable(binding.btnDone)
    }

    private fun setBtnEnable(view: View) {
        // Paints the button with 23-unit rounded corners in the base blue color.
        quickDrawable.corner(23).color(ContextCompat.getColor(this, R.color.colorBaseBlue)).into(view)
    }


    override fun initData() {
        super.initData()
        initRecycler()
        initRequest()
        initListener()
    }

    private fun initRecycler() {
        adp = GroupMangeAdapter(viewModel.list)
        pagerDelegate.with<GroupMangeAdapter>(binding.rv, adp)
            .gridLayoutManger(this, 2)
            .init(this)
        adp.setOnItemClickListener { adapter, view, position ->
            onItemClick(position)
        }
    }

    private fun onItemClick(pos: Int) {
        when (val item = viewModel.list[pos]) {
            is Device -> {
                // Devices that cannot join are ignored. After a toggle, the whole list is redrawn
                // once `judgeSelectedDeivce` has run.
                if (item.canJoinGroup()) {
                    item.isSelected = !item.isSelected
                    adp.notifyItemChanged(pos, "payload")
                    viewModel.judgeSelectedDeivce()
                    adp.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initRequest() {
        viewModel.deviceData.observe(this) {
            // Passes the number of loaded items to the pager, then records the current selection.
            pagerDelegate.loadSuccess(it.size)
            saveOldSelect()
        }
        viewModel.getDevice(id, sceneId)
    }

    private fun saveOldSelect(){
        viewModel.list.forEach {
            if(it is Device){
                if(it.isSelected)
                    oldSelect.add(it.id)
            }
        }
    }

    private fun initListener() {
        binding.navi.setLeftClick {
            finish()
        }
        binding.btnDone.setOnClickListener {
            onDone()
        }

    }

    private fun onDone() {
        val list = ArrayList<MultiItemEntity>()
        val newSelect = ArrayList<Int>()
        viewModel.list.forEach {
            if (it is Device) {
                list.add(it)
                if (it.isSelected)
                    newSelect.add(it.id)
            }
        }
        // Different sizes mean a change. With equal sizes, each position is compared, so old [3,5]
        // and new [3,7] differ at index 1.
        var isChange = oldSelect.size != newSelect.size
        if(!isChange){
            for (i in 0 until newSelect.size) {
                if (oldSelect[i] != newSelect[i]) {
                    isChange = true
                }
            }
        }
        if(isChange){
            viewModel.list.forEach {
                if (it is Device) {
                    // A selected device whose identifier matches `DimSyncManger.deviceIden` clears
                    // that stored identifier before the group operation.
                    if (it.isSelected && it.identify == DimSyncManger.deviceIden)
                        DimSyncManger.deviceIden = ""
                }
            }
            // The dialog receives every `Device` in the list, whether selected or not.
            GroupConfigDialog(id, meshAddr, groupCode, code, this, this.lifecycleScope)
                .initList(list)
                .success {
                    viewModel.updGroupToggleStatus(id)
                    // Only the first old and first new selected ids are compared, and either can
                    // be null when nothing was selected.
                    val newUType= viewModel.isChangeUType(oldSelect.firstOrNull(), newSelect.firstOrNull())
                    EventBus.getDefault().post(NormalEventBean(515, newUType))
                    MsgLooper.lock(-1)
                    finish()
                }
                .fail {

                }
                .startGroupOperate()
        }else{
            MsgLooper.lock(-1)
            finish()
        }
    }


    override fun onResume() {
        // Set before `super.onResume`. `onDone` and `onDestroy` set it back to -1.
        MsgLooper.lock(102)
        super.onResume()
    }

    override fun onDestroy() {
        MsgLooper.lock(-1)
        super.onDestroy()
    }

}
