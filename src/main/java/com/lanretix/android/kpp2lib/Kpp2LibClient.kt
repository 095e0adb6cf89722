/*
 * Exposes one process-wide client whose provisioning, de-provisioning and push-check calls are
 * passed unchanged to an internal Client built on first access. getInstance is the only way to get
 * the object, and it sets the Client first, so the forwarding methods never meet an unset field.
 */
package com.lanretix.android.kpp2lib

import android.content.Context
import com.lanretix.android.kpp2lib.internal.Client

class Kpp2LibClient private constructor() {
    interface Callback {
        /**
         * @param result 呼び出し結果
         */
        fun onResult(result: Result)
    }

    class Result
    internal constructor(
        val code: Int,
        val message: String
    ) {
        companion object ResultList
    }

    private lateinit var client: Client

    /**
     * インスタンスを取得するためのファクトリーオブジェクト
     */
    companion object factory {
        private val instance = Kpp2LibClient()

        /**
         * クライアントを取得する
         * @param context アプリ側のコンテキスト
         */
        fun getInstance(context: Context): Kpp2LibClient {
            // The lock makes concurrent first calls build only one Client. The context from the
            // first call is kept, and contexts passed on later calls are ignored.
            synchronized(instance) {
                if (!instance::client.isInitialized) {
                    instance.client = Client(context)
                }
                return instance
            }
        }
    }

    /**
     * 端末プロビジョン
     * @param idToken IDトークン
     * @param deviceToken デバイストークン
     * @param callback 呼び出し結果コールバック
     */
    public fun provision(idToken: String, deviceToken: String, callback: Callback): Result {
        return client.provision(idToken, deviceToken, callback)
    }

    /**
     * プロビジョン解除
     * @param callback 呼び出し結果コールバック
     */
    public fun deProvision(callback: Callback): Result {
        return client.deProvision(callback)
    }

    /**
     * プッシュ検証
     * @param payload プッシュ通知
     */
    public fun validatePush(payload: Map<String, String>): Boolean{
       return client.validatePush(payload)
    }
}
