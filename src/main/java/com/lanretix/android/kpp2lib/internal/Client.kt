/*
 * Runs provisioning and de-provisioning as background tasks and answers push checks against a
 * stored provisioning state. Public calls check their input and the configured environment, then
 * startTask hands a task to a single worker thread and returns an immediate result. Each task
 * later reports through ClientCallback, which stores the new state, frees the pending-task slot
 * and posts the app's callback to the main thread. The state field is guarded by stateLock and
 * copied to key_state in Shared, while the pending count is guarded by lock.
 */
package com.lanretix.android.kpp2lib.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.android.kpp2lib.internal.datastore.ReceivedOpoPush
import com.lanretix.android.kpp2lib.internal.datastore.Shared
import com.lanretix.android.kpp2lib.internal.result.Result
import com.lanretix.android.kpp2lib.internal.task.TaskBase
import com.lanretix.android.kpp2lib.internal.task.TaskDeProvisioning
import com.lanretix.android.kpp2lib.internal.task.TaskProvisioning
import com.lanretix.android.kpp2lib.internal.util.LogUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class Client(private val context: Context) {
    private val env = readEnv(context)
    private val serverUrl = Constants.getServerUrl(env, Constants.serverUrls)

    /**
     * A single worker thread, so submitted tasks run one at a time in the order they were
     * submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    private val lock = Any()
    /**
     * Counts tasks that were submitted but have not yet reported done; startTask caps it at 5 and
     * ClientCallback.onTaskDone lowers it.
     */
    private var executionNum = 0

    enum class State(val code: Int) {
        UNPROVISIONED(0),
        PROVISIONED(1),
        DE_PROVISIONING(2),
        PROVISIONING(3);

        companion object {
            /**
             * Any code other than 1, 2 or 3, such as 0 or 7, yields UNPROVISIONED.
             */
            fun fromCode(code: Int): State {
                return when (code) {
                    1 -> PROVISIONED
                    2 -> DE_PROVISIONING
                    3 -> PROVISIONING
                    else -> UNPROVISIONED
                }
            }
        }
    }

    private val stateLock = Any()
    private var state = State.UNPROVISIONED

    init{
        // This block runs after env, serverUrl and state are set, since their initializers come
        // first; an env that LogUtil.isValidServerEnv rejects makes construction fail.
        if(!LogUtil.isValidServerEnv(env)){
            throw IllegalStateException("kpp2lib-[version]-log.aar cannot be used in Release environment")
        }
        // 処理途中の状態で終了していた場合は未プロビジョンに戻す
        when (val stateNew: State = State.fromCode(Shared.getInt2(context, "key_state", state.code))) {
            // The stored code is read with UNPROVISIONED's code 0 as the default, taken from the
            // initial value of state, and both branches write the chosen state back through
            // updateState.
            State.DE_PROVISIONING, State.PROVISIONING -> {
                LogUtil.logDebug("state=$stateNew")
                updateState(State.UNPROVISIONED)
            }

            else -> {
                LogUtil.logDebug("state=$stateNew")
                updateState(stateNew)
            }
        }
        LogUtil.logDebug("update state=${getState()}")
    }

    interface Callback {
        /**
         * @param apiNo 操作種別
         * @param state  状態 State
         * @param result 呼び出し結果
         */
        fun onTaskDone(apiNo: Int, state: State, result: Kpp2LibClient.Result)

        /**
         * 状態が変わったときに呼ばれる
         * @param state 現在の状態
         */
        fun onStateChanged(state: State)
    }

    private fun readEnv(context: Context): String {
            return Constants.getMetaData(context, "KPP2LibEnv")
    }

    private fun isProvisionTimeValid(now:Long) : Boolean{
        val provisionedTime = Shared.getLong2(context, "key_p_time")
        // Zero counts as never provisioned, and a stored time later than now also fails; for
        // example, a stored 1000 with now at 999 gives false.
        val ret = (provisionedTime != 0L) && (provisionedTime <= now)
        LogUtil.logDebug("provisionedTime=$provisionedTime nowTime=$now ret=$ret")
        return ret
    }

    private fun isServerEnvValid(): Boolean{
        val ret = Constants.supportedEnvs.contains(env)

        return ret
    }

    private fun updateState(h: State) {
        synchronized(stateLock) {
            this.state = h
            // Written while still holding stateLock, so the stored key_state matches the field
            // after each change.
            Shared.put(context, "key_state", getState().code)
        }
    }

    internal fun getState(): State {
        synchronized(stateLock) {
            return this.state
        }
    }

    private fun endTask(apiNo: Int) {
        synchronized(lock) {
            executionNum -= 1
            LogUtil.logDebug("End Task apiNo=$apiNo executionNum=$executionNum")
        }
    }

    /**
     * When accepted, the returned result only reports that the task was queued, and the outcome
     * arrives later through the app callback. With five tasks pending, a sixth call submits
     * nothing and returns the code4Codes result, and a slot frees only when a task's onTaskDone
     * runs.
     */
    private fun startTask(apiNo: Int, task: TaskBase): Kpp2LibClient.Result {
        synchronized(lock) {
            if (executionNum < 5) {
                executionNum += 1
                executor.submit(task)
                LogUtil.logDebug("Start Task apiNo=$apiNo executionNum=$executionNum")
                return Result.makeResult(apiNo, Result.successCodes, "Sync")
            } else {
                LogUtil.logDebug("S_RESULT_ERR_QUEUE_FULL apiNo=$apiNo executionNum=$executionNum")
                return Result.makeResult(apiNo, Result.code4Codes)
            }
        }
    }

    /**
     * Wraps the app callback so each task completion passes through this client in a fixed order:
     * the state is stored first, then the slot count drops, then the result is delivered on the
     * main looper.
     */
    inner class ClientCallback(private val appCallback: Kpp2LibClient.Callback) : Callback {
        override fun onStateChanged(state: State) {
            updateState(state)
        }

        override fun onTaskDone(apiNo: Int, state: State, result: Kpp2LibClient.Result) {
            updateState(state)
            endTask(apiNo)
            // The app's onResult runs on the main thread, whichever worker thread called
            // onTaskDone.
            Handler(Looper.getMainLooper()).post { appCallback.onResult(result) }
        }
    }

    fun deProvision(callbackToApp: Kpp2LibClient.Callback): Kpp2LibClient.Result {
        LogUtil.logWarning("")
        if(!isServerEnvValid()){
            LogUtil.logVerbose("S_RESULT_ERR_SETTING")
            return Result.makeResult(2, Result.code2Codes)
        }

        LogUtil.logTrace("deProvisioning version=01.00.00a env=${env}")
        // apiNo 2 tags this operation in results and logs; an unsupported env has already returned
        // the code2Codes result without queuing anything.
        val result: Kpp2LibClient.Result = startTask(2, TaskDeProvisioning(this.context, 2, serverUrl, this, ClientCallback(callbackToApp)))
        LogUtil.logVerbose("${result.code} ${result.message}")


        return result
    }

    fun provision(idToken: String, deviceToken: String, callbackToApp: Kpp2LibClient.Callback): Kpp2LibClient.Result {
        LogUtil.logWarning("")

        // An empty token returns the code1Codes result before the env check, so a bad parameter is
        // reported even under an unsupported env.
        if (idToken.isEmpty() || deviceToken.isEmpty()) {
            LogUtil.logVerbose("S_RESULT_ERR_PARAM")
            return Result.makeResult(1, Result.code1Codes)
        }

        if(!isServerEnvValid()){
            LogUtil.logVerbose("S_RESULT_ERR_SETTING")
            return Result.makeResult(1, Result.code2Codes)
        }
        LogUtil.logTrace("provisioning version=01.00.00a env=${env}")
        // apiNo 1 identifies provisioning, and the returned result is the queuing outcome from
        // startTask.
        var result: Kpp2LibClient.Result = startTask(1, TaskProvisioning(this.context, 1, serverUrl, this, idToken, deviceToken, ClientCallback(callbackToApp)))

        LogUtil.logVerbose("${result.code} ${result.message}")
        return result
    }

    private fun isPushValid(payload: Map<String, String>): Boolean {
        // A payload with no extras entry is refused.
        val secretText = payload["extras"]
        if (secretText == null) {
            LogUtil.logDebug("extras is null")
            LogUtil.logTrace("validatePush false: extras is null")
            return false
        }
        // Malformed extras JSON is refused. A KPP push has no "a" field: it reads as ""
        // and is refused below like any id that does not start with OPO_.
        val secretJson = try {
            JSONObject(secretText)
        } catch (e: JSONException) {
            LogUtil.logDebug("extras is not JSON")
            LogUtil.logTrace("validatePush false: extras is not JSON")
            return false
        }
        val notificationId = secretJson.optString("a")
        if (!notificationId.startsWith("OPO_")) {
            LogUtil.logDebug("Do not start with OPO_")
            LogUtil.logTrace("validatePush false: Do not start with OPO_")
            return false
        }

        // The final answer is whatever ReceivedOpoPush.markReceived reports for this id.
        val ret = ReceivedOpoPush.getInstance(context).markReceived(context, notificationId)
        return ret
    }

    /**
     * The checks run in order and stop at the first failure: a supported env, then the PROVISIONED
     * state, then a valid provisioning time, then the payload itself.
     */
    fun validatePush(payload: Map<String, String>): Boolean {
        LogUtil.logWarning("")
        LogUtil.logTrace("validatePush version=01.00.00a env=${env}")

        if(!isServerEnvValid()){
            LogUtil.logVerbose("ServerEnv invalid")
            return false
        }

        val state = getState()
        if (state != State.PROVISIONED) {
            LogUtil.logTrace("validatePush false: State is not PROVISIONED state=${state}")
            LogUtil.logVerbose("State is not PROVISIONED state=${state}")
            return false
        }
        if(!isProvisionTimeValid(System.currentTimeMillis())){
            LogUtil.logTrace("validatePush false: Push Time is invalid")
            LogUtil.logVerbose("Push Time is invalid")
            return false
        }

        val ret = isPushValid(payload)
        LogUtil.logVerbose("${ret}")

        LogUtil.logTrace("validatePush ret=${ret}")
        return ret
    }

    companion object
}
