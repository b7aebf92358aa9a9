/*
 * Wraps the list of command strings that belong to one mode change.
 */
package com.mimerex.index.common.dimsync

data class ModeChangeContent(
    //命令列表
    var cmdList: List<String>
)
