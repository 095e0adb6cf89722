/*
 * Fills each side-bar row with an item's app name, first notification, icon and a numeric badge.
 * createViewHolder inflates the row layout and looks up its child views once. The base adapter
 * calls bindViewHolder for both new and recycled rows, and it resets the notification, badge and
 * icon on every call. updateBadge maps the count's digits to drawables through badgeResIds.
 */
package com.lanretix.dezilla.sidebar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;
import com.squareup.picasso.Picasso;

class SynapseSideBarAdapter extends SynapseListAdapter<SynapseSideBarAdapter.SideBarViewHolder> {

    /**
     * Caches the row's child views; findViewById returns null for an id absent from the inflated
     * layout, which is why bindViewHolder tests titleText before use.
     */
    static class SideBarViewHolder extends SynapseViewHolder {
        ImageView iconImage;
        TextView titleText;
        TextView notificationText;
        View badgeOne;
        View badgeDouble;
        ImageView badgeOneImage;
        ImageView badgeDoubleLeftImage;
        ImageView badgeDoubleRightImage;
        TextView copyrightText;

        public SideBarViewHolder(View itemView) {
            super(itemView);

            iconImage = itemView.findViewById(R.id.image_icon);
            titleText = itemView.findViewById(R.id.text_title);
            notificationText = itemView.findViewById(R.id.text_notification);
            badgeOne = itemView.findViewById(R.id.side_bar_item_badge_one);
            badgeDouble = itemView.findViewById(R.id.side_bar_item_badge_double);
            badgeOneImage = itemView.findViewById(R.id.side_bar_item_badge_one_image);
            badgeDoubleLeftImage = itemView.findViewById(R.id.side_bar_item_badge_double_left_image);
            badgeDoubleRightImage = itemView.findViewById(R.id.side_bar_item_badge_double_right_image);
            copyrightText = itemView.findViewById(R.id.text_copyright);
        }
    }

    public SynapseSideBarAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Picks one of three states: zero or less hides both badges, 1 to 9 shows the one-digit badge,
     * 10 and up shows the two-digit badge; each branch also sets the other badge, since a recycled
     * row may arrive in any state.
     */
    private void updateBadge(SideBarViewHolder holder, int count) {
        if (count <= 0) {
            holder.badgeOne.setVisibility(View.GONE);
            holder.badgeDouble.setVisibility(View.GONE);
        } else if (count < 10) {
            holder.badgeOne.setVisibility(View.VISIBLE);
            holder.badgeDouble.setVisibility(View.GONE);
            holder.badgeOneImage.setImageResource(badgeResIds[count]);
        } else {
            holder.badgeOne.setVisibility(View.GONE);
            holder.badgeDouble.setVisibility(View.VISIBLE);
            // Counts of 100 and more display as 99, keeping both digits inside the ten-entry
            // drawable array; for example, 250 shows 9 and 9.
            if (count >= 100) {
                count = 99;
            }
            // Splits into tens and units: 47 gives leftNum 4 and rightNum 7.
            int leftNum = count / 10;
            int rightNum = count % 10;
            holder.badgeDoubleLeftImage.setImageResource(badgeResIds[leftNum]);
            holder.badgeDoubleRightImage.setImageResource(badgeResIds[rightNum]);
        }
    }

    @Override
    public void bindViewHolder(SideBarViewHolder holder, SidebarSdkManager.JSItem item) {
        LogUtil.debug("SynapseSideBarAdapter", "onBindViewHolder:item=" + item);

        // notification
        if (!item.getNotifications().isEmpty()) {
            holder.notificationText.setText(item.getNotifications().get(0));
            holder.notificationText.setVisibility(View.VISIBLE);
        } else {
            holder.notificationText.setText(null);
            holder.notificationText.setVisibility(View.GONE);
        }

        // badge
        updateBadge(holder, item.getNotificationCount());

        // title
        if (holder.titleText != null) {
            holder.titleText.setText(item.getAppName());
        }
        // Cancels any pending load into this ImageView and blanks it first, so a recycled row
        // neither shows nor later receives the previous item's icon; with no URL the icon stays
        // empty.
        Picasso.with(getContext()).cancelRequest(holder.iconImage);
        holder.iconImage.setImageBitmap(null);
        if (item.getLightIconUrl() != null) {
            Picasso.with(getContext()).load(item.getLightIconUrl())
                    .resizeDimen(R.dimen.sidebar_icon_width,
                            R.dimen.sidebar_icon_height)
                    .into(holder.iconImage);
        }
    }

    private static int[] badgeResIds = new int[] {R.drawable.side_bar_badge_num_0,
            R.drawable.side_bar_badge_num_1,
            R.drawable.side_bar_badge_num_2,
            R.drawable.side_bar_badge_num_3,
            R.drawable.side_bar_badge_num_4,
            R.drawable.side_bar_badge_num_5,
            R.drawable.side_bar_badge_num_6,
            R.drawable.side_bar_badge_num_7,
            R.drawable.side_bar_badge_num_8,
            R.drawable.side_bar_badge_num_9
    };

    @Override
    public SideBarViewHolder createViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself; parent still supplies
        // the layout params.
        return new SideBarViewHolder(LayoutInflater.from(context).inflate(R.layout.sidebar_item_synapse, parent, false));
    }

}
