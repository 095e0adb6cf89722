/*
 * Sets the launcher icon's badge through ShortcutBadger. updateBadgeCount adds up unread items
 * from several local stores and applies the total.
 */
package com.lanretix.dezilla.common;

import android.content.Context;

import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;
import com.lanretix.dezilla.http.kompas.MessageData;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * ShortcutBadger を使用するためのラッパー
 */
public abstract class ShortcutBadgerUtil {

    public static void removeBadge( Context context ) {
        ShortcutBadger.removeCount( context );
    }

    public static boolean applyBadge( Context context, int count ) {
        return ShortcutBadger.applyCount( context, count );
    }

    /**
     * バッジの表示数を更新
     * @param includeKeyInfo true:キー管理情報を加える
     * @return バッジの更新に成功したらtrue
     */
    public static boolean updateBadgeCount( Context context, boolean includeKeyInfo ){

        int badgeCount = 0;

        if(includeKeyInfo){
            // Counts every push in the message list, not just unread ones, as the starting total.
            final ArrayList push_keys = KPPDao.getInstance( context ).getAllPushesForMessageList();
            if(push_keys != null){
                badgeCount = push_keys.size();
            }
        }

        // 端末内で未読の通知一覧を取得
        final List messages = KPPDao.getInstance( context ).getUnreadPushes();
        // A null list adds nothing to the total.
        if ( messages != null ) {
            badgeCount += messages.size();
        }

        final List pushes = MessageData.MessageDataDao.getInstance(context).getUnread();
        if ( pushes != null ) {
            badgeCount += pushes.size();
        }

        final ExecuteGameCouponResponse item =
                PreferenceUtil.getExecuteGameCouponResponse( context );

        // null でなく、かつ 未読
        if ( item != null && !item.isRead( context )) {
            badgeCount++;
        }

        // ShortcutBadger reports whether the launcher accepted the count.
        return applyBadge( context, badgeCount );
    }
}
