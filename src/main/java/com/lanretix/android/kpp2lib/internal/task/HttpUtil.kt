/*
 * Helpers for the library's JSON-over-HTTP POST calls: building the request body, preparing a
 * connection, and reading the JSON reply into its status, code and message.
 */
package com.lanretix.android.kpp2lib.internal.task

internal object HttpUtil
{
    // Lines are joined with their line breaks dropped, and the text is decoded with the platform
    // default charset.
    private fun readStream( stream: java.io.InputStream ) : String
    {
        val builder = StringBuilder()
        val reader = java.io.BufferedReader( java.io.InputStreamReader( stream ) )
        var line = reader.readLine()
        while( line != null )
        {
            builder.append( line )
            line = reader.readLine()
        }
        reader.close()

        return builder.toString()
    }

    fun buildRequestBody(
        request: String,
        packageName: String,
        deviceToken: String,
        idToken: String = "" ) : String
    {
        val reqBody = org.json.JSONObject()
        reqBody.put( "request", request )
        reqBody.put( "os", "1" )
        reqBody.put( "App_IDs", packageName )
        reqBody.put( "device_token", deviceToken )
        // Only a "provi" request carries id_token; other requests such as "deprovi" leave it out.
        if( request == "provi" )
        {
            reqBody.put( "id_token", idToken )
        }

        return reqBody.toString()
    }

    // getString throws JSONException when a key is missing or the body is not JSON, and
    // sendRequest reports that as a local app error.
    fun parseResponse( stream: java.io.InputStream ) : Triple<String, String, String>
    {
        val content = readStream( stream )
        val jsonRp = org.json.JSONObject( content )
        val status = jsonRp.getString( "status" )
        val code = jsonRp.getString( "code" )
        val message = jsonRp.getString( "message" )

        return Triple( status, code, message )
    }

    // Must run before connect, because these properties cannot be changed once the connection is
    // open; both timeouts are 30 seconds.
    fun setupConnection( con: java.net.HttpURLConnection, contentLength: String )
    {
        con.connectTimeout = 30000
        con.readTimeout = 30000
        con.requestMethod = "POST"
        con.setRequestProperty( "Accept-Charset", "UTF-8" )
        con.setRequestProperty( "Connection", "close" )
        con.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" )
        con.setRequestProperty( "Content-Length", contentLength )

        con.doOutput = true
        con.doInput = true
    }
}
