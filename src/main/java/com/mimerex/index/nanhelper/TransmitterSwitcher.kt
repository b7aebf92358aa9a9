package com.mimerex.index.nanhelper

/**
 * 当前场景的编码、id 与网格地址，切换发射器时用于把场景里的 2.4G 灯加入新的发射器。
 */
object TransmitterSwitcher {
    private var code = 0
    private var id = 0
    private var sceneMeshAddr = 0

    fun setCode(code: Int) { this.code = code }

    fun setId(id: Int) { this.id = id }

    fun setSceneMeshAddr(addr: Int) { sceneMeshAddr = addr }
}
