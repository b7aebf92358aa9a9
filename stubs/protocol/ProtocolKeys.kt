// Stand-in for the Netrix SDK's file-transfer key table (protocol.ProtocolKeys), written from FileManger and
// CommandBuilder. Type 3 = file transfer. Sizes in bytes; 0 = the content runs to the end of the payload
// (used by keys sent last or given their size before use). FID is 4 bytes.
package protocol

import com.obritro.foundation.ProtocolKey

object ProtocolKeys {
    private const val TYPE_FILE = 3
    private const val FORMAT_BYTES = 0
    private const val FORMAT_NUMBER = 1

    val FID = ProtocolKey(TYPE_FILE, FORMAT_BYTES, 4, 1)
    val MAC = ProtocolKey(TYPE_FILE, FORMAT_BYTES, 6, 2)
    val PACKAGE_INDEX = ProtocolKey(TYPE_FILE, FORMAT_NUMBER, 4, 3)
    val FRAME_INDEX = ProtocolKey(TYPE_FILE, FORMAT_NUMBER, 2, 4)
    val CONTENT = ProtocolKey(TYPE_FILE, FORMAT_BYTES, 0, 5)
    val FRAME_COUNT = ProtocolKey(TYPE_FILE, FORMAT_NUMBER, 2, 6)
    val RESULT = ProtocolKey(TYPE_FILE, FORMAT_NUMBER, 1, 7)
    val ERROR = ProtocolKey(TYPE_FILE, FORMAT_NUMBER, 1, 8)
    val CHECK_SUM = ProtocolKey(TYPE_FILE, FORMAT_NUMBER, 2, 9)
    val CRC = ProtocolKey(TYPE_FILE, FORMAT_NUMBER, 4, 10)
    val FRAME_IDS = ProtocolKey(TYPE_FILE, FORMAT_BYTES, 0, 11)
    val SOUND_VERIFY = ProtocolKey(TYPE_FILE, FORMAT_BYTES, 0, 12)
    val FILE_NAME = ProtocolKey(TYPE_FILE, FORMAT_BYTES, 0, 13)
    val UFI = ProtocolKey(TYPE_FILE, FORMAT_BYTES, 0, 14)
}
