package com.mimerex.user.repository

import com.mimerex.base.http.NetworkUtil
import com.mimerex.common.common.DataCenter
import org.litepal.LitePal

/**
 * The account server (through NetworkUtil) and the local data of the guest: rows of scenes,
 * devices and device presets owned by the guest id can be handed to a signed-in user.
 */
class UserRepository {

    private val service: UserService by lazy { NetworkUtil.create<UserService>() }

    suspend fun loginAccount(body: Any) = service.login(body)

    suspend fun fastLogin(body: Any) = service.fastLogin(body)

    suspend fun getMsgCode(map: Map<String, String>) = service.getMsgCode(map)

    suspend fun getRegisterCode(email: String) = service.getRegisterCode(mapOf("email" to email))

    suspend fun register(email: String, nickName: String, password: String, code: String) =
        service.register(mapOf("email" to email, "nickName" to nickName, "password" to password, "code" to code))

    suspend fun getResetCode(email: String) = service.getResetCode(mapOf("email" to email))

    suspend fun verifyCode(email: String, code: String) =
        service.verifyCode(mapOf("email" to email, "code" to code))

    /** True when a scene, device or device preset of the guest is stored. */
    fun checkHasGuestData(): Boolean = guestTables().any { table ->
        LitePal.getDatabase().rawQuery("SELECT COUNT(*) FROM \"$table\" WHERE userId = ?", arrayOf(DataCenter.GUEST_ID.toString()))
            .use { it.moveToFirst() && it.getInt(0) > 0 }
    }

    /** Gives the guest's scenes, devices and device presets to userId. */
    fun mergeGuestData(userId: Int) {
        val db = LitePal.getDatabase()
        db.beginTransaction()
        try {
            guestTables().forEach { table ->
                db.execSQL("UPDATE \"$table\" SET userId = ? WHERE userId = ?", arrayOf<Any>(userId, DataCenter.GUEST_ID))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** The entity tables (Scene, Device, DevicePreset, named as LitePal names them) that exist yet. */
    private fun guestTables(): List<String> = listOf("scene", "device", "devicepreset").filter { table ->
        LitePal.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table))
            .use { it.moveToFirst() }
    }
}
