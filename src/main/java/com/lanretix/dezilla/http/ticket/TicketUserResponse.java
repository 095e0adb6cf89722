/*
 * Caches the last user-info response and refetches only when forced or when intervalMillis has
 * passed since the last success. fetchUserInfo either answers at once from the cache or sends a
 * GetUserInfoRequest through TicketApiManager and updates the cache in the callback. findTicketId
 * and hasSpecialTicket search only that cached response. The in-flight flag is static, so while
 * any instance is fetching, every instance answers non-forced calls from its own cache.
 */
package com.lanretix.dezilla.http.ticket;

import android.content.Context;

import com.lanretix.dezilla.activity.ticket.TicketBaseFragment;
import com.lanretix.dezilla.common.LogUtil;

import java.util.Date;
import java.util.List;

/**
 * ユーザーのレスポンス情報を保持するためのクラス
 */
public class TicketUserResponse {

    private static final String TAG = "TicketUserResponse";

    /**
     * Minimum time in milliseconds between non-forced fetches.
     */
    private long intervalMillis;
    private GetUserInfoResponse userInfo = null;
    /**
     * Epoch milliseconds of the last successful fetch; 0 marks the cache stale, since 0 +
     * intervalMillis lies in the past.
     */
    private long lastFetchTime = 0;
    /**
     * Shared by all instances; set before the request and cleared in both callbacks.
     */
    private static boolean isFetching = false;

    public TicketUserResponse(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * 時間経過によってレスポンスを保持しないようにする
     */
    public void invalidate() {
        // With lastFetchTime at 0, the next non-forced call fetches unless another fetch is in
        // flight; userInfo itself is kept.
        lastFetchTime = 0;
    }

    public GetUserInfoResponse getUserInfo() {
        return userInfo;
    }

    /**
     * forceGetedがtrueの時は、前回取得からintervalMillisの時間が経っていなくても
     * サーバにリクエストをする
     * @param context
     * @param identifier
     * @param forceGeted trueならintervalMillisの時間が経過していなくてもリクエストする
     * @param afterAction
     */
    public void fetchUserInfo(Context context, String identifier, boolean forceGeted, TicketBaseFragment.AfterAction afterAction) {

        // Example with intervalMillis 60000: a success at 1,000,000 ms and a call at 1,030,000 ms
        // gives 1,060,000 > 1,030,000, so the cache is returned; at 1,060,000 ms a fetch is made.
        // During a fetch, non-forced calls get the current userInfo, which may be null.
        if (!forceGeted &&
                (isFetching || lastFetchTime + intervalMillis > new Date().getTime())) {
            LogUtil.debug(TAG, "getResponse: use previously received user information(within the interval time)"
                    + " last:" + lastFetchTime + " interval" + intervalMillis + " now" + new Date().getTime());
            afterAction.onSuccess(userInfo);
            return;
        }
        LogUtil.debug(TAG, "getResponse: request to fsc new user information");

        // Forced calls ignore the in-flight flag, so two requests can overlap and whichever
        // finishes last sets userInfo.
        isFetching = true;
        GetUserInfoRequest requestEntity = new GetUserInfoRequest(identifier, "2");
        TicketApiManager.getInstance().send(context, requestEntity, new TicketApiManager.Listener() {
            @Override
            public void onSuccess(BaseResponse response) {
                LogUtil.debug(TAG, "getResponse#onComplete:" + response);
                // The cast relies on GetUserInfoRequest naming GetUserInfoResponse as its response
                // class.
                userInfo = (GetUserInfoResponse) response;
                isFetching = false;

                // The interval counts from when the reply arrived, not from when the request was
                // sent.
                lastFetchTime = new Date().getTime();
                afterAction.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse errorResponse, boolean b) {
                LogUtil.debug(TAG, "getResponse#onFailed:" + errorResponse);
                // After an error, lastFetchTime keeps the previous success, so a response still
                // within the interval is kept for non-forced calls. An older one is cleared.
                if (lastFetchTime + intervalMillis <= new Date().getTime()) {
                    userInfo = null;
                }
                isFetching = false;

                afterAction.onFailure(errorResponse, b);
            }
        });
    }

    /**
     * 指定した電話番号・チケットIDのチケットのステータスを返す
     */
    public String findTicketId(String auPhoneNumber, String ticketId) {
        // userInfo must already be fetched, or this throws NullPointerException. Only hyphens are
        // removed, so "01-234" matches "01234" but a number with spaces does not. Returns the
        // status of the first matching ticket, or null.
        List<GetUserInfoResponse.Account> accounts = userInfo.getAccounts();

        if (accounts != null) {
            String findAuPhoneNumber = auPhoneNumber.replace("-","");
            for (GetUserInfoResponse.Account account : accounts) {
                if (account == null || account.auPhoneNumber == null) continue;
                if (account.auPhoneNumber.equals(findAuPhoneNumber)) {
                    List<GetUserInfoResponse.Account.Tickets> ticketsList =
                            account.getTickets();
                    if (ticketsList != null) {
                        for (GetUserInfoResponse.Account.Tickets tickets : ticketsList) {
                            try {
                                // A ticket whose getTicketId() is null throws here and is skipped
                                // by the empty catch.
                                if (tickets.getTicketId().equals(ticketId)) {
                                    return tickets.getStatus();
                                }
                            } catch (Exception e) {}
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * ステータスが"0602"のチケットを保有しているかをチェックする
     * 取得済みのチケット情報の中から検索処理を行う
     *
     * @param auPhoneNumber ユーザーの電話番号(au電話番号)
     * @return true:保有, false:なし
     */
    public boolean hasSpecialTicket(String auPhoneNumber) {
        // Unlike findTicketId, a missing cache gives false, and every non-digit is stripped, so
        // "(01) 234-5" compares as "012345"; auPhoneNumber must not be null.
        if (userInfo == null) return false;

        List<GetUserInfoResponse.Account> accounts = userInfo.getAccounts();

        if (accounts != null) {
            String findAuPhoneNumber = auPhoneNumber.replaceAll("[^0-9]", "");
            for (GetUserInfoResponse.Account account : accounts) {
                if (account != null) {
                    if (account.auPhoneNumber != null && account.auPhoneNumber.equals(findAuPhoneNumber)) {
                        List<GetUserInfoResponse.Account.Tickets> ticketsList =
                                account.getTickets();
                        if (ticketsList != null) {
                            for (GetUserInfoResponse.Account.Tickets tickets : ticketsList) {
                                try {
                                    // True on the first ticket with status "0602" on any account
                                    // whose number matches; a ticket with a null status throws and
                                    // is skipped.
                                    if (tickets.getStatus().equals("0602")) {
                                        return true;
                                    }
                                } catch (Exception e) {/* 何もしない */}
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
