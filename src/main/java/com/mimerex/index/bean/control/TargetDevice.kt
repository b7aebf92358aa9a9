/*
 * Holds the state of the single light or group that a control page acts on: its addresses,
 * lighting and scene parameters, lens accessory numbers and optional UI callbacks. The page sets
 * only the callbacks it needs. onDestroy drops all of them and resets the HSI preset list.
 * accessoryList is a comma-separated string that addAccessoryNum builds and clearAccessoryList
 * empties. The Fresnel lens methods read that string for single lights, while groups rely mainly
 * on fresnelLensAccessoryGroupNum.
 */
package com.mimerex.index.bean.control

import android.text.TextUtils
import com.mimerex.common.lensconfig.LensNumberMappingFactory
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.nanhelper.RedoAndUndoManger

/**
 * 控制页的目标设备（单灯或组）。
 *
 * 回调均可为空，只设置当前界面需要的回调即可。
 */
data class TargetDevice(
    var address: String,
    var deviceType: String,
    var ch: String,

    var meshAddress: Int = 0,

    /**是否为组 */
    var isGroup: Boolean = false,

    var deviceCount: Int = 0,

    var linkType: Int = 0,

    var name: String = "",
    var id: Int = 0,

    // 灯光模式
    var lightType: Int = 0,
    // 组设备才会有
    var group: DeviceGroup? = null,

    // 场景解析出来的地址参数
    var sceneAddr: Int = 0,

    // 场景解析出来的参数
    var sceneCode: Int = 0,

    // 亮度参数
    var lightDim: Int = 0,
    var source: Int = 0,

    var rvHeight: Int = 0,

    // 当前的FLM模式名
    var currentFlmModeName: String = "",


    // 当前页面灯的场景id
    var sceneId: Int = 0,

    var redoAndUndoManger: RedoAndUndoManger? = null,

    // 二维调焦当前选中的slm，初始值为-1
    var selectSlm: Int = -1,
    // 二维调焦当前选中的flm，初始值为-1
    var selectFlm: Int = -1,
    var historyLock: Int = 0,
    @get:JvmName("protocolVersionValue")
    var protocolVersion: Int = 0,
    var has24g: Int = 0,  // 是否有2.4G通道

    var flmCode: Int = 0,
    var slmCode: Int = 0,

    // 光强参数表
    @set:JvmName("assignLightDimL")
    var lightDimL: String? = null,
    @set:JvmName("assignLightDimDelay")
    var lightDimDelay: String? = null,

    var luminance: String = "LT_100",
    var fresnelLensAccessoryGroupNum: Int = 0,    // 组内菲涅尔透镜器件的个数
    var accessoryList: String = "",               // 支持的配件/器件号，用“,”分割存储 如：1,2,5
    var lensAngle: Int = 0,

    var minAngle: Int = 0,          //镜头角度范围
    var maxAngle: Int = 0,

    var updateStatusTag : String="0",

    var isShowPowerDevice : Boolean=false,

    var toggleStatus:Int = 1, // 开关状态

    var identifyId: String = "", //设备标识ID
    var  from:String="device",
    var  isLeftChecked:Boolean = false,
    var  netrixCount:Int = 0,
    var commandGapTime : Long = 200,
) {

    // 是否已经初始化了dimL
    private var isDimLInit = false

    // 仅第一次调用时返回lightDimL，之后返回null
    val initDimL: String? get() {
        // The flag is set before returning, so only the first read of initDimL yields lightDimL.
        // Later reads give null even if lightDimL has since changed.
        if (!isDimLInit) {
            isDimLInit = true
            return lightDimL
        }
        return null
    }

    /**
     * hsiColor预设 list
     */
    var hsiColorPreset: MutableList<HsiColorPreset> = arrayListOf()

    /**
     * 切换开关回调
     */
    var onToggleClick: (() -> Unit)? = null

    /**
     * 淡入淡出回调
     */
    var onFadeClick: (() -> Unit)? = null

    /**
     * HSI 变化回调
     */
    var onHsiChange: ((Int) -> Unit)? = null

    /**
     * rgbw  变化
     */
    var onRgbwChange: ((Int) -> Unit)? = null

    /**
     * Source 用户切换
     */
    var onSourceChange:  ((Int) -> Unit)? = null

    /**
     * 颜色选择回调
     */
    var onColorSelected: ((Int,Int,Int) -> Unit)? = null

    // 清除回调引用
    fun onDestroy() {
        // Nulling the lambdas releases whatever the page's callbacks captured, once the page no
        // longer needs them.
        onSourceChange = null
        onHsiChange = null
        onColorSelected = null
        onRgbwChange = null
        onToggleClick = null
        onFadeClick = null

        // A new empty list is assigned rather than clearing the old one, so a list reference
        // obtained earlier keeps its items.
        hsiColorPreset = arrayListOf()
    }

    // With the JvmName annotations, Java sees getProtocolVersion, setLightDimL and
    // setLightDimDelay. The generated accessors take the names protocolVersionValue,
    // assignLightDimL and assignLightDimDelay, so the two sets don't clash.
    fun getProtocolVersion() = protocolVersion
    fun setLightDimL(s: String?) { lightDimL = s }
    fun setLightDimDelay(s: String?) { lightDimDelay = s }
    val fresnelLensAccessoryNum: Int @JvmName("fresnelLensAccessoryNumValue") get() = getFresnelLensAccessoryNum()

    fun getFresnelLensAccessoryNum(): Int {
        // A group returns its stored count. A single light returns the first listed accessory
        // number that the mapping factory marks as Fresnel, or 0. For "1,2,5" with only 5 marked,
        // the result is 5.
        return if (isGroup) {
            fresnelLensAccessoryGroupNum
        }else{
            if (TextUtils.isEmpty(accessoryList)) {
                0
            } else {
                // Every entry must parse as an Int, since toInt throws on anything else.
                accessoryList.split(",").map { it.toInt() }.firstOrNull {
                    LensNumberMappingFactory.isFresnelLensAccessory(it)
                } ?: 0
            }
        }
    }


    fun hasFresnelLens():Boolean{

       return if (isGroup) {
            // For a group, a positive count gives true. Failing that, any non-blank entry in
            // accessoryList gives true, whatever number it holds.
            if(fresnelLensAccessoryGroupNum > 0) true else accessoryList.split(",").filter { it.isNotBlank() }.isNotEmpty()
        }else{
                if (TextUtils.isEmpty(accessoryList)) {
                    false
                } else {
                val accessoryNum = accessoryList.split(",").map { it.toInt() }
                if (accessoryNum.isEmpty()) return false
               // For a single light, the result is true only when some entry is a Fresnel number
               // according to the mapping factory.
               val isHave = accessoryNum.find { LensNumberMappingFactory.isFresnelLensAccessory(it) }
               isHave != null
            }
        }
    }


    fun clearAccessoryList(){
        accessoryList = ""
    }


    fun addAccessoryNum(accessoryNum: Int) {
        // The first number is stored bare and later ones are appended after a comma. Duplicates
        // are not checked, so adding 2 to "1,2" gives "1,2,2".
        accessoryList = if (TextUtils.isEmpty(accessoryList)) {
            accessoryNum.toString()
        } else {
            "$accessoryList,$accessoryNum"
        }
    }


}
