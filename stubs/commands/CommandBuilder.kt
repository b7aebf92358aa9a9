// Stand-in for the Netrix SDK's request builder (commands.CommandBuilder), written from FileManger: the file-info
// request [3, fileSource] + FID + file name + UFI keys. The device answers with behaviour fileSource + 1.
package commands

import com.obritro.foundation.ProtocolKey
import protocol.ProtocolKeys

class CommandBuilder {
    fun commandFileInfo(fileSource: Int, fid: ByteArray, fileName: ByteArray, ufi: ByteArray): Collection<Byte> {
        val out = mutableListOf<Byte>(3, fileSource.toByte())
        out.addAll(ProtocolKeys.FID.keyCommand.toList())
        out.addAll(fid.toList())
        listOf(ProtocolKeys.FILE_NAME to fileName, ProtocolKeys.UFI to ufi).forEach { (key, content) ->
            out.addAll(ProtocolKey(key.type, key.format, content.size, key.keyName).keyCommand.toList())
            out.addAll(content.toList())
        }
        return out
    }
}
