package com.lanretix.dezilla.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Scheme利用時の処理を共通化するためのユーティリティクラス
 *
 */
public abstract class SchemeUtil {

    public static String getAuthCode( final Uri uri ) {
        // Uri.getQueryParameter throws on an opaque Uri. Callers in this class match the host
        // first, and an opaque Uri has a null host, so it never matches.
        return uri.getQueryParameter( "auth_code" );
    }

    public static String getSource( final Uri uri ) {
        return uri.getQueryParameter( "source" );
    }

    private static boolean hasAuthCode( final Uri uri ) {
        // Counts an auth_code that is present but empty, whereas hasSource requires a non-empty
        // source.
        return uri != null && getAuthCode( uri ) != null;
    }

    public static boolean hasSource( final Uri uri ) {

        return uri != null && !TextUtils.isEmpty( getSource( uri ) );
    }

    public static boolean isChargeScheme( final Uri uri ) {

        if ( uri == null ) {
            return false;
        }

        // A null scheme or host becomes the text "null" here, so such URIs never match. The host
        // comparison is case-sensitive.
        final String root =
                uri.getScheme() + "://"
                + uri.getHost();

        return TextUtils.equals( root, "datacharge://charge" );
    }
    
    public static boolean isChargeWithSource( final Uri uri ) {

        return isChargeScheme( uri ) && hasSource( uri );
    }

    /**
     * URL指定で『こうにゅう』を呼ぶとき
     * @param url
     * @return
     */
    public static boolean isChargeUrl( final String url ) {

        if ( TextUtils.isEmpty( url )) {

            return false;
        }
        return isChargeWithSource( Uri.parse( url ));
    }

    /**
     * URL指定でチケット選択を表示
     * @param url
     * @return
     */
    public static boolean isChargeSetUrl( final String url ) {
        // Needs no query parameter and is not part of isKnownUri, so such URLs are not openable
        // through isOpenableUrl.
        if ( TextUtils.isEmpty( url )) {
            return false;
        }
        final Uri uri= Uri.parse( url );
        final String root =
                uri.getScheme() + "://"
                        + uri.getHost();

        return TextUtils.equals( root, "datacharge://charge_set" );
    }

    private static boolean isDccScheme( final Uri uri ) {

        if ( uri == null ) {
            return false;
        }
        final String root =
                uri.getScheme() + "://"
                        + uri.getHost();

        return TextUtils.equals( root, "datacharge://dcc" );
    }

    public static boolean isDccWithAuth( final Uri uri ) {

        return isDccScheme( uri ) && hasAuthCode( uri );
    }

    public static boolean isDccUrl( final String url ) {

        if ( TextUtils.isEmpty( url )) {

            return false;
        }
        return isDccWithAuth( Uri.parse( url ));
    }

    public static boolean isOpenableUri( final Uri uri ) {

        return isKnownUri( uri );
    }

    public static boolean isOpenableUrl( final String url ) {

        if ( TextUtils.isEmpty( url )) {

            return false;
        }
        return isOpenableUri( Uri.parse( url ));
    }

    public static boolean isKnownUri( final Uri uri ) {

        return isChargeWithSource( uri )
                || isDccWithAuth( uri );
    }

    /**
     * アプリ内で処理する画面かどうかをチェック
     *
     * @param url
     * @return true : アプリ内で処理する
     */
    public static boolean isInternalUrl( final String url ) {

        if ( TextUtils.isEmpty( url )) {
            return false;
        }

        // おすすめコンテンツのスキーマ
        if ( url.contains( "datacharge://rcmd" )) {
            return true;
        }

        final Uri uri = Uri.parse( url );

        final String root =
                uri.getScheme() + "://"
                        + uri.getHost();

        // root is built by concatenation and is never null, so the String switch cannot throw
        // here.
        switch ( root ) {
            case "datacharge://charge":
            case "datacharge://setting":
            case "datacharge://ticket":
            case "datacharge://onedari":
            case "datacharge://gift":
            case "datacharge://info":
            case "datacharge://main":
            case "datacharge://gift_coupon":
            case "datacharge://dcc":
            case "datacharge://datafree":
            case "datacharge://charge_set":
            case "datacharge://add_coupon":
            case "datacharge://nikki":
            case "datacharge://ticket_option":
            case "datacharge://coupon":
                return true;
            default:
                // Only this exact host matches.
                if ( TextUtils.equals( root, "https://recommend.example" )) {
                    return true;
                }
                return false;
        }

    }

    /**
     * アプリ内で処理する画面かどうかをチェック
     *
     * @param url
     * @return true : アプリ内で処理する
     */
    public static boolean canHandleInApp( final Context context,
                                          final String url,
                                          final boolean isUnlimitedLine ) {

        if ( TextUtils.isEmpty( url ) ) {
            return false;
        }

        final Uri uri = Uri.parse( url );

        final String root =
                uri.getScheme() + "://"
                        + uri.getHost();

        if ( !TextUtils.isEmpty( root )) {

            // おすすめコンテンツのスキーマ
            if ( root.contains( "datacharge://rcmd" )) {
                return true;
            }

            // Differs from isInternalUrl: the https recommend host is absent, onedari and gift are
            // refused on unlimited lines, datafree follows the data-topping preference, and
            // ticket_option follows the version flag only when a duplicate version response is
            // stored.
            switch ( root ) {
                case "datacharge://setting":
                case "datacharge://ticket":
                case "datacharge://info":
                case "datacharge://main":
                case "datacharge://gift_coupon":
                case "datacharge://dcc":
                case "datacharge://charge_set":
                case "datacharge://add_coupon":
                case "datacharge://nikki":
                case "datacharge://charge":
                case "datacharge://coupon":
                    return true;
                case "datacharge://onedari":
                case "datacharge://gift":
                    return !isUnlimitedLine;
                case "datacharge://datafree":
                    return PreferenceUtil.isDataToppingOn( context );
                case "datacharge://ticket_option":
                    if ( PreferenceUtil.getDuplicateVersionResponse( context ) != null ) {
                        return PreferenceUtil.isVersionFlagSet( context );
                    }
                    else {
                        return true;
                    }
            }
        }

        // Any scheme or host not listed above is refused.
        return false;
    }
}
