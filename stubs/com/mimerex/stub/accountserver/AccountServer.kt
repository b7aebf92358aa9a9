// Stand-in for the account server (the sign-in service UserRepository talks to; not available here).
// A plain HTTP server on this machine answering the app's account calls with JSON in the envelope
// {code, msg, data} (code 200 = success): accounts registered while it runs, a wrong password
// refused, a token issued at each login, and each code it "sends" recorded: printed, and readable
// through codeFor(address).
package com.mimerex.stub.accountserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

object AccountServer {
    private class Account(val id: Long, val nickName: String, val account: String, val email: String, val password: String, val phone: String)

    private val gson = Gson()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val codes = ConcurrentHashMap<String, String>()
    private val nextId = AtomicLong(1001)
    private val phone = Regex("^\\+?[0-9]{6,15}$")
    private var server: HttpServer? = null

    /** Serves on the host and port of baseUrl (e.g. the app's base_url); a second call does nothing. */
    @Synchronized
    fun start(baseUrl: String) {
        if (server != null) return
        val uri = URI(baseUrl)
        server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0).apply {
            createContext("/") { exchange ->
                try {
                    reply(exchange, answer(exchange))
                } finally {
                    exchange.close()
                }
            }
            executor = Executors.newCachedThreadPool { r -> Thread(r, "account-server").apply { isDaemon = true } }
            start()
        }
    }

    /** The last code sent to an e-mail or phone number, or null. */
    fun codeFor(address: String): String? = codes[address]

    private fun answer(exchange: HttpExchange): Map<String, Any?> {
        val body = runCatching {
            gson.fromJson(exchange.requestBody.bufferedReader().readText(), JsonObject::class.java)
        }.getOrNull() ?: JsonObject()
        fun field(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asString?.trim() ?: ""
        return when (exchange.requestURI.path.removePrefix("/")) {
            "user/login" -> {
                val account = accounts[field("email")]
                when {
                    account == null -> fail(10005, "This account does not exist")
                    account.password != field("password") -> fail(10005, "Wrong password")
                    else -> ok(signIn(account))
                }
            }
            "user/code" -> if (field("account").isEmpty()) fail(10001, "No phone number or e-mail given") else send(field("account"))
            "user/login/code" -> {
                val address = field("account")
                if (!useCode(address, field("code"))) fail(10006, "Wrong verification code")
                else ok(signIn(accounts.getOrPut(address) { newAccount(address, address, "") }))
            }
            "user/register/code" -> when {
                field("email").isEmpty() -> fail(10001, "No e-mail given")
                accounts.containsKey(field("email")) -> fail(10007, "This e-mail is already registered")
                else -> send(field("email"))
            }
            "user/register" -> {
                val email = field("email")
                when {
                    email.isEmpty() || field("nickName").isEmpty() || field("password").isEmpty() -> fail(10001, "Missing registration details")
                    accounts.containsKey(email) -> fail(10007, "This e-mail is already registered")
                    !useCode(email, field("code")) -> fail(10006, "Wrong verification code")
                    else -> {
                        accounts[email] = newAccount(email, field("nickName"), field("password"))
                        ok(null)
                    }
                }
            }
            "user/password/code" -> if (!accounts.containsKey(field("email"))) fail(10005, "This account does not exist") else send(field("email"))
            "user/password/verify" ->
                if (codes[field("email")] == null || codes[field("email")] != field("code")) fail(10006, "Wrong verification code") else ok(null)
            else -> fail(404, "Unknown call ${exchange.requestURI.path}")
        }
    }

    private fun newAccount(account: String, nickName: String, password: String): Account {
        val isPhone = phone.matches(account)
        return Account(nextId.getAndIncrement(), nickName, account, if (isPhone) "" else account, password, if (isPhone) account else "")
    }

    private fun signIn(a: Account) = mapOf(
        "id" to a.id, "nickName" to a.nickName, "userAccount" to a.account, "email" to a.email,
        "token" to UUID.randomUUID().toString().replace("-", ""), "phone" to a.phone, "isPhoneLogin" to a.phone.isNotEmpty()
    )

    private fun send(address: String): Map<String, Any?> {
        val code = String.format("%06d", Random.nextInt(1_000_000))
        codes[address] = code
        println("account server: code $code sent to $address")
        return ok(null)
    }

    /** True (and the code spent) when code is the one last sent to address. */
    private fun useCode(address: String, code: String): Boolean =
        code.isNotEmpty() && codes.remove(address, code)

    private fun ok(data: Any?) = mapOf("code" to 200, "msg" to "ok", "data" to data)

    private fun fail(code: Int, msg: String) = mapOf("code" to code, "msg" to msg, "data" to null)

    private fun reply(exchange: HttpExchange, answer: Map<String, Any?>) {
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
