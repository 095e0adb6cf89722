/*
 * Holds one received push message as an item for the info list, built either empty or from the
 * Data bundle that KPPBroadcastReceiver enqueues. The type letter decides which part of the
 * attached PushGetMessageResponse matters: getType maps it to TYPE, and hasCouponInfo,
 * isMaOrReward and isMatchingNumber branch on that. Read and new flags live in memory in
 * ReadState, while markRead and markOld also write through KPPDao, keyed by pushId and infoId.
 * KeyInfo carries that key pair and converts lists of it to and from JSON.
 */
package com.lanretix.datacharge.kpp

import android.content.Context
import android.text.TextUtils
import androidx.work.Data
import com.lanretix.dezilla.activity.InfoFragment
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.http.cps.PushGetMessageResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class KPPDto : InfoFragment.InfoItem {
    @JvmField
    var phoneNumber: String? = null

    @JvmField
    var readState: ReadState = ReadState()
    @JvmField
    var pushId: String? = null
    @JvmField
    var type: String? = null
    @JvmField
    var infoId: String? = null
    @JvmField
    var date: Long = 0L

    /**
     * Neither constructor sets this; while it is null every get...Info accessor returns null and
     * getSubject returns an empty string.
     */
    @JvmField
    var response: PushGetMessageResponse? = null

    @JvmField
    var extraFlag: String? = null
    @JvmField
    var receiveTime: Long = 0
    @JvmField
    var flag: Boolean = false

    /**
     * Null after the no-argument constructor; the Data constructor sets it to UNSENT.
     */
    private var sendStatus: SEND_STATUS? = null

    constructor()

    constructor(inputData: Data) {
        with(inputData) {
            pushId = getString("pushId")

            type = getString("type")
            infoId = getString("infoId")
            // A missing or malformed timeStamp does not fail the conversion and gives the time of
            // conversion instead.
            date = convertTimeStamp(getString("timeStamp"))
            extraFlag = getString("a")
            receiveTime = getLong("receiveTime", 0L)
            // Only the exact string 1 makes flag true; null or any other value gives false.
            flag = TextUtils.equals(getString("f"), "1")

            sendStatus = SEND_STATUS.UNSENT
        }
    }

    /**
     * Coupon-based types need couponInfo in the response, while every other type, UNKNOWN
     * included, passes.
     */
    fun hasCouponInfo(): Boolean {
        getType().let {
            when (it) {
                TYPE.DISTRIBUTION, TYPE.REWARD_A, TYPE.REWARD_B -> {
                    return getCouponInfo() != null
                }
                else -> return true
            }
        }
    }

    fun isMaOrReward(): Boolean {
        getType().let {
            return when (it) {
                TYPE.MA, TYPE.DISTRIBUTION, TYPE.REWARD_A, TYPE.REWARD_B -> true
                else -> false
            }
        }
    }

    /**
     * Chooses the phone number by type: the recipient for gift, onedari and coupon gift; the
     * sender for thank-you, sorry, purchase and coupon-gift thanks; phoneNumber for MA, recommend,
     * and coupon-based types that have couponInfo. A null choice, UNKNOWN included, returns false.
     * Otherwise the number must equal an entry in numbers; for example, a GIFT whose toPhone is in
     * the list matches.
     */
    fun isMatchingNumber(numbers: MutableList<String>): Boolean {
        getType().let {
            val phone = when (it) {

                TYPE.MA, TYPE.RECOMMEND -> {
                    phoneNumber
                }
                TYPE.GIFT -> {
                    getGiftInfo()?.toPhone
                }
                TYPE.ONEDARI -> {
                    getOnedariInfo()?.toPhone
                }
                TYPE.THANK_YOU -> {
                    getThanksInfo()?.fromPhone
                }
                TYPE.SORRY -> {
                    getSorryInfo()?.fromPhone
                }
                TYPE.PURCHASE -> {
                    getCouponGiftInfo()?.fromPhone
                }
                TYPE.COUPON_GIFT -> {
                    getCouponGiftInfo()?.toPhone
                }
                TYPE.COUPON_GIFT_THANKS -> {
                    getCouponGiftInfo()?.fromPhone
                }
                TYPE.REWARD_A, TYPE.DISTRIBUTION, TYPE.REWARD_B -> {
                    if (getCouponInfo() != null) phoneNumber else null
                }

                else -> {
                    null
                }
            } ?: return false

            // この番号は全ての番号に一致する
            if (TextUtils.equals(phone, "00000000000")) {
                return true
            }

            return numbers.any { e -> TextUtils.equals(e, phone) }
        }
    }

    private fun convertTimeStamp(timeStamp: String?): Long {
        // Locale.JAPAN only fixes the format symbols; the time zone is the device default, so the
        // same string gives different epoch values in different zones.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
        return try {
            // A null timeStamp makes parse throw and an unparsable one throws ParseException; both
            // reach the catch, which uses the current time.
            format.parse(timeStamp)!!
        } catch (e: Exception) {
            LogUtil.logInfo(TAG, "convertTimeStamp" + e)
            Date()
        }.time
    }

    // getters
    fun getType(): TYPE {
        // Only these single upper-case letters are recognised. Null, lower case or any other value
        // maps to UNKNOWN, for which isMaOrReward and isMatchingNumber return false and
        // hasCouponInfo returns true.
        return when (type) {
            "P" -> TYPE.PURCHASE
            "M" -> TYPE.MA
            "G" -> TYPE.GIFT
            "W" -> TYPE.REWARD_A
            "I" -> TYPE.REWARD_B
            "T" -> TYPE.THANK_YOU
            "R" -> TYPE.RECOMMEND
            "S" -> TYPE.SORRY
            "O" -> TYPE.ONEDARI
            "C" -> TYPE.COUPON_GIFT
            "A" -> TYPE.COUPON_GIFT_THANKS
            "D" -> TYPE.DISTRIBUTION
            else -> TYPE.UNKNOWN
        }
    }

    fun getMessage(): PushGetMessageResponse.Message? {
        return if (response != null) response!!.message else null
    }

    fun getGiftInfo(): PushGetMessageResponse.GiftInfo? {
        return if (response != null) response!!.giftInfo else null
    }

    fun getOnedariInfo(): PushGetMessageResponse.OnedariInfo? {
        return if (response != null) response!!.onedariInfo else null
    }

    fun getThanksInfo(): PushGetMessageResponse.ThanksInfo? {
        return if (response != null) response!!.thanksInfo else null
    }

    fun getSorryInfo(): PushGetMessageResponse.SorryInfo? {
        return if (response != null) response!!.sorryInfo else null
    }

    fun getCouponInfo(): PushGetMessageResponse.CouponInfo? {
        return if (response != null) response!!.couponInfo else null
    }

    override fun getDate(): Long = date

    fun getCouponGiftInfo(): PushGetMessageResponse.CouponGiftInfo? {
        return if (response != null) response!!.couponGiftInfo else null
    }

    override fun isNew(context: Context?): Boolean = readState.isNew
    override fun isRead(context: Context?): Boolean = readState.isRead

    /**
     * Only the stored row changes; readState.isNew is not updated here, and a null context skips
     * the write.
     */
    override fun markOld(context: Context?) {
        val db = context?.let {
            KPPDao.getInstance(it)
        }

        db?.markOld(pushId, infoId)
    }

    override fun markRead(context: Context?) {
        // The in-memory flag is set first, so the item reads as read even when a null context
        // skips the KPPDao write.
        readState.isRead = true

        val db = context?.let {
            KPPDao.getInstance(it)
        }

        db?.markRead(pushId, infoId)
    }

    override fun getInfoID(): String {
        // Example: infoId 12 and pushId 34 give KPP_1234. A null part is skipped, so both null
        // give KPP_.
        var newInfoID = "KPP_"

        infoId?.let { id ->
            newInfoID += id
        }

        pushId?.let { serialId ->
            newInfoID += serialId
        }

        return newInfoID
    }

    override fun getSubject(context: Context?): String {
        // Falls back to an empty string when the response, its message or the subject is null.
        response?.let { resp ->
            resp.message?.let {
                return it.subject ?: ""
            }
        }
        return ""
    }

    enum class SEND_STATUS {
        UNSENT,
        COMPLETE
    }

    // KPPType
    enum class TYPE {
        GIFT,
        ONEDARI,
        THANK_YOU,
        SORRY,
        RECOMMEND,
        DISTRIBUTION,
        MA,
        PURCHASE,
        COUPON_GIFT,
        COUPON_GIFT_THANKS,
        REWARD_A,
        REWARD_B,
        UNKNOWN
    }

    class ReadState {
        @JvmField
        var isRead: Boolean = false
        @JvmField
        var isNew: Boolean = true
    }

    /**
     * pushId と infoId の組。
     */
    class KeyInfo : Serializable {
        @JvmField
        var pushId: String? = null
        @JvmField
        var infoId: String? = null

        companion object {
            /**
             * Invalid JSON is logged and yields an empty list, and keys missing from an element
             * come back as empty strings through optString.
             */
            fun parseList(json: String?): ArrayList<KeyInfo> {
                val list = ArrayList<KeyInfo>()
                try {
                    val arrayObject = JSONArray(json)
                    for (i in 0 until arrayObject.length()) {
                        (arrayObject[i] as JSONObject).apply {

                            val info = KeyInfo()
                            info.pushId = optString("pushId")
                            info.infoId = optString("infoId")
                            list.add(info)
                        }
                    }
                } catch (e: JSONException) {
                    LogUtil.logException(TAG, e)
                }
                return list
            }

            fun toJsonArray(pushIds: ArrayList<KeyInfo>): JSONArray {
                val jsonArray = JSONArray()
                for (pushId in pushIds) {
                    val json = JSONObject()
                    try {
                        // org.json drops a key whose value is null, so a KeyInfo with a null field
                        // comes back from parseList with an empty string in that field.
                        json.put("pushId", pushId.pushId)
                                .put("infoId", pushId.infoId)
                        // An entry is appended only when both puts succeed; a failing entry is
                        // logged and skipped while the others are kept.
                        jsonArray.put(json)
                    } catch (e: JSONException) {
                        LogUtil.logException(TAG, e)
                    }
                }
                return jsonArray
            }
        }
    }

    companion object {
        private const val TAG = "KPPDto"
    }
}
