package com.lanretix.android.kpp2lib.internal.result

import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.android.kpp2lib.internal.util.LogUtil

/**
 * Each codes pair is (group, code). Only the second element becomes Kpp2LibClient.Result.code, and
 * the first appears only in the message.
 */
internal object Result
{
    val successCodes = arrayOf( 0, 0 )      // Code0000 Success

    val code1Codes = arrayOf( 0, 1 )        // Code0001 Cancel

    val code2Codes = arrayOf( 0, 2 )        // Code0002 Preparation error

    private val code3Codes = arrayOf( 0, 3 )        // Code0003 No subscriber information

    val code4Codes = arrayOf( 0, 4 )        // Code0004 ProvisioningONLY option Failed

    val code51Codes = arrayOf( 0, 51 )      // Code0051 Local app error

    val code52Codes = arrayOf( 0, 52 )      // Code0052 Communication error(HTTP connect, timeout)

    private val code53Codes = arrayOf( 1, 53 )      // Code0153	Communication error (communication retry)

    private val code54Codes = arrayOf( 1, 54 )   	// Code0154 Time out (server side cancel certification)

    private val code55Codes = arrayOf( 1, 55 )      // Code0155 Server error

    fun makeResult(
        category: Int, codes: Array<Int>, option: String = "" ) : Kpp2LibClient.Result
    {
        // Each part is zero-padded to two digits. For example, category 1 with code52Codes gives
        // "KPP2Lib010052".
        val message = "KPP2Lib%02d%02d%02d".format( category, codes[ 0 ], codes[ 1 ] )
        LogUtil.logDebug( "$message $option" )

        LogUtil.logTrace( "makeResult code=${codes[ 1 ]} message=$message" )

        return Kpp2LibClient.Result( codes[ 1 ], message )
    }

    fun makeResultFromServer(
        category: Int, serverCode: String, serverMessage: String,
        option: String = "" ) : Kpp2LibClient.Result
    {
        // Convert from Server error
        val codes = when( category )
        {
            // Only categories 1 and 3 map server codes. Every other category, and any unlisted
            // code, becomes code 55.
            1, 3 ->
            {
                // for Provisioning or NoSubInfo
                when( serverCode )
                {
                    "4011" ->	    code53Codes // Communication retry
                    "4016" ->       code54Codes // Time out (server side cancel certification)
                    "4017" ->       code54Codes // Time out
                    "4102" ->       code53Codes // Communication retry
                    "5001" ->       code53Codes // Communication retry
                    else ->			code55Codes // Server error
                }
            }
            else -> code55Codes // Server error
        }

        // The server text and code are appended. For example, category 1 with "4011" and "busy"
        // gives "KPP2Lib010153_busy_4011" and code 53.
        val message = "KPP2Lib%02d%02d%02d_%s_%s".format(
            category, codes[ 0 ], codes[ 1 ], serverMessage, serverCode )
        LogUtil.logDebug( "$message $option" )

        LogUtil.logTrace( "makeResultFromServer code=${codes[ 1 ]} message=$message" )

        return Kpp2LibClient.Result( codes[ 1 ], message )
    }

    fun isAccepted( message: String ) : Boolean
    {
        return true
    }
}
