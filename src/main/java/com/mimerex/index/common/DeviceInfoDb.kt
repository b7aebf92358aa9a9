/*
 * Holds process-wide device tables as a Kotlin singleton. localList is filled once with hard-coded
 * DeviceInfoBean entries when the object is first accessed, and list starts empty for entries
 * supplied at run time. Nothing here copies, searches or merges entries between the two, so any
 * lookup, ordering or de-duplication is left to the code that reads these properties. Both are
 * public var MutableLists, so callers may change the contents or swap the whole list reference.
 */
package com.mimerex.index.common

import com.mimerex.common.bean.DeviceInfoBean

/**
 * Every localList entry is built the same way: a six-character code as the first argument, a name
 * string as the second, then an empty string and 0 for the last two fields. The entries are not
 * sorted by code. For example, the code ending in 1E comes before the one ending in 10, and the
 * 000xxx, 001xxx, 002xxx and 004xxx blocks are interleaved. A lookup therefore has to scan the
 * whole list rather than rely on order or a binary search.
 */
object DeviceInfoDb {
    /**
     * 直接本地配置
     */
    var localList: MutableList<DeviceInfoBean> = mutableListOf(
        DeviceInfoBean("00001E", "WS-TB-1", "", 0),
        DeviceInfoBean("000010", "Dyno 650C", "", 0),
        DeviceInfoBean("00000B", "PavoTube II 15X", "", 0),
        DeviceInfoBean("000017", "Forza 720B", "", 0),
        DeviceInfoBean("00001F", "TK-200", "", 0),
        DeviceInfoBean("00000A", "PavoTube II 6C", "", 0),
        DeviceInfoBean("000014", "PavoTube T8-7X", "", 0),
        DeviceInfoBean("00000C", "PavoTube II 30X", "", 0),
        DeviceInfoBean("000020", "TK-140B", "", 0),
        DeviceInfoBean("00002D", "LG-T1440MCVI", "", 0),
        DeviceInfoBean("00002E", "PavoTube T8-7X SE", "", 0),
        DeviceInfoBean("00001C", "Forza 60C", "", 0),
        DeviceInfoBean("000005", "FS-150", "", 0),
        DeviceInfoBean("000006", "FS-200", "", 0),
        DeviceInfoBean("000007", "FS-300", "", 0),
        DeviceInfoBean("000022", "TK-280B", "", 0),
        DeviceInfoBean("00000D", "PavoTube II 60X", "", 0),
        DeviceInfoBean("000001", "Forza 60B", "", 0),
        DeviceInfoBean("000002", "Forza 300B", "", 0),
        DeviceInfoBean("000003", "Forza 200", "", 0),
        DeviceInfoBean("000008", "FS-500", "", 0),
        DeviceInfoBean("000009", "Litolite 5C", "", 0),
        DeviceInfoBean("000011", "Dyno 1200C", "", 0),
        DeviceInfoBean("000012", "Evoke 1200", "", 0),
        DeviceInfoBean("000016", "Forza 720", "", 0),
        DeviceInfoBean("000015", "PavoBulb 10C", "", 0),
        DeviceInfoBean("00001A", "Forza 150", "", 0),
        DeviceInfoBean("000029", "FS-300B", "", 0),
        DeviceInfoBean("00002B", "Forza 150B", "", 0),
        DeviceInfoBean("00000E", "MixPad II 11C", "", 0),
        DeviceInfoBean("00000F", "MixPad II 27C", "", 0),
        DeviceInfoBean("000021", "TK-450", "", 0),
        DeviceInfoBean("00001B", "Forza 60 II", "", 0),
        DeviceInfoBean("00002C", "FS-60B", "", 0),
        DeviceInfoBean("000013", "Evoke 1200B", "", 0),
        DeviceInfoBean("000028", "Forza 60B II", "", 0),
        DeviceInfoBean("000026", "PavoTube II 15C", "", 0),
        DeviceInfoBean("000027", "PavoTube II 30C", "", 0),
        DeviceInfoBean("000031", "FS-200B", "", 0),
        DeviceInfoBean("000019", "Forza 300 II", "", 0),
        DeviceInfoBean("000030", "Forza 300B II", "", 0),
        DeviceInfoBean("000032", "FS-150B", "", 0),
        DeviceInfoBean("00002A", "Forza 500B II", "", 0),
        DeviceInfoBean("000018", "Forza 500 II", "", 0),
        DeviceInfoBean("00002F", "Evoke 900C", "", 0),
        DeviceInfoBean("000033", "Evoke 2400B", "", 0),
        DeviceInfoBean("00003B", "FC-500B", "", 0),
        DeviceInfoBean("00003C", "FC-300B", "", 0),
        DeviceInfoBean("000041", "PavoTube II 15XR", "", 0),
        DeviceInfoBean("000042", "PavoTube II 30XR", "", 0),
        DeviceInfoBean("000043", "PavoTube II 60XR", "", 0),
        DeviceInfoBean("000035", "PavoSlim 60C/CL", "", 0),
        DeviceInfoBean("000036", "PavoSlim 120C", "", 0),
        DeviceInfoBean("000038", "PavoSlim 60B", "", 0),
        DeviceInfoBean("000039", "PavoSlim 120B", "", 0),
        DeviceInfoBean("000037", "PavoSlim 240C/CL", "", 0),
        DeviceInfoBean("00003A", "PavoSlim 240B", "", 0),
        DeviceInfoBean("00003D", "FC-120B", "", 0),
        DeviceInfoBean("00003E", "FC-60B", "", 0),
        DeviceInfoBean("00003F", "Alien 300C", "", 0),
        DeviceInfoBean("000040", "Alien 150C", "", 0),
        DeviceInfoBean("000045", "FC-500C", "", 0),
        DeviceInfoBean("000046", "FS-300C", "", 0),
        DeviceInfoBean("00004B", "Forza 60CR", "", 0),
        DeviceInfoBean("00004A", "FC-120C", "", 0),
        DeviceInfoBean("002003", "pico", "", 0),
        DeviceInfoBean("002004", "miro 60c", "", 0),
        DeviceInfoBean("002006", "wand", "", 0),
        DeviceInfoBean("002005", "miro 30c", "", 0),
        DeviceInfoBean("002001", "PavoTube II 6XR", "", 0),
        DeviceInfoBean("001001", "Evoke 5000B", "", 0),
        DeviceInfoBean("002002", "PavoTube II 6X", "", 0),
        DeviceInfoBean("001003", "Evoke 150C", "", 0),
        DeviceInfoBean("001002", "Evoke 600C", "", 0),
        DeviceInfoBean("002008", "FC-720C", "", 0),
        DeviceInfoBean("002007", "FC-720B", "", 0),
        DeviceInfoBean("002009", "PavoTube II 6CP", "", 0),
        DeviceInfoBean("00200A", "PavoSlim 360C", "", 0),
        DeviceInfoBean("00200C", "FS-300BD", "", 0),
        DeviceInfoBean("00200D", "FS-200BD", "", 0),
        DeviceInfoBean("004024", "YK-E-EVL", "", 0),
        DeviceInfoBean("001007", "Matrix 2500C", "", 0),
        DeviceInfoBean("001006", "Matrix 2500B", "", 0),
        DeviceInfoBean("00200E", "P25029", "", 0),
        DeviceInfoBean("001004", "Evoke 5C", "", 0),
        DeviceInfoBean("001005", "Evoke 80C", "", 0),
    )

    /**
     * list begins empty and is never filled by this object. Because it is a var, assigning a new
     * list swaps only the reference held here: code that kept the previous list object keeps
     * reading that old list. In-place changes through add or clear are seen by every holder of the
     * same reference. localList behaves the same way.
     */
    var list: MutableList<DeviceInfoBean> = mutableListOf()

}
