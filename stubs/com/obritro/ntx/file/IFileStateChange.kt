// Stand-in for the Netrix SDK's file-transfer listener (com.obritro.ntx.file.IFileStateChange), written from
// FileManger. progress is 0..100.
package com.obritro.ntx.file

interface IFileStateChange {
    fun onStart()
    fun onFileFinish(success: Boolean)
    fun onProgressChange(progress: Float)
}
