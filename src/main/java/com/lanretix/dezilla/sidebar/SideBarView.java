/*
 * Shows a sidebar as an ExpandableListView whose groups are Element objects held in one shared
 * list: a login button, a line group rebuilt from a server response, a fixed group, a sites group
 * and, when SidebarSdkManager.isEnabled(), a services group whose rows come from a
 * SynapseSideBarAdapter. init must run first because it binds the list, creates both adapters,
 * builds the groups, expands them all and installs the click listeners. updateElements,
 * updateServices, updateLoginStatus and enableLoginButton each change the shared element list or
 * the services adapter and then call notifyDataSetChanged. A child click passes the row's type
 * number to OnClickListener, or launches an app through SidebarSdkManager when the row is in the
 * services group.
 */
package com.lanretix.dezilla.sidebar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.html.MainResponse;

import java.util.ArrayList;
import java.util.List;

public class SideBarView extends FrameLayout
{
    private static final String TAG = "SideBarView";

    /**
     * A row that is never selectable (type -1) and shows its text in the AUID layout. When the
     * text is empty, getChildView shows a gray icon instead.
     */
    private static class AuidElement extends ChildElement
    {
        public AuidElement(final String text, final ParentElement parent)
        {
            super(-1, 0, 0, parent);
            this.text = text;
        }
    }

    /**
     * The constructor adds the new row to its parent's children, so constructing one is enough to
     * insert a row, and construction order sets row order. New rows start visible and enabled.
     */
    private static class ChildElement extends Element
    {
        public final int type; // -1 for a non-selectable item
        public final int imageResId;

        public String text;
        /**
         * Applied only to the icon and title views in getChildView. The row itself stays in the
         * list, and isChildSelectable does not check this field.
         */
        public int visibility;
        /**
         * getChildView and isChildSelectable both combine this with type != -1. A disabled row is
         * drawn gray and cannot be selected.
         */
        public boolean enabled;

        public ChildElement(final int type, final int imageResId, final int titleRes, final ParentElement parent)
        {
            super(titleRes);

            this.type = type;
            this.imageResId = imageResId;

            // This side effect is why the callers in this class discard the object they construct.
            parent.children.add(this);

            visibility = View.VISIBLE;
            enabled = true;
        }
    }

    /**
     * This class is used in SideBarAdapter.getChildView() to reduce findViewById() call.
     */
    static class ChildViewHolder
    {
        @BindView(R.id.image_icon)
        ImageView mIconView;

        @BindView(R.id.text_title)
        TextView mTitleView;

        @BindView(R.id.text_additional)
        TextView mAdditionalView;

        public ChildViewHolder(View itemView)
        {
            // Fills the three fields through ButterKnife's binding for this class; it fails if the
            // layout lacks any of the ids.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * titleRes is a string resource id, and 0 means no title. A group with titleRes 0 gets a
     * zero-height header, and a child uses titleRes only when its text is empty.
     */
    private static abstract class Element
    {
        public final int titleRes;

        public Element(final int titleRes)
        {
            this.titleRes = titleRes;
        }
    }

    /**
     * This class is used in SideBarAdapter.getGroupView() to reduce findViewById() call.
     */
    static class GroupViewHolder
    {
        @BindView(android.R.id.text1)
        TextView mTitleView;

        public GroupViewHolder(View itemView)
        {
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * A group whose view is a single button view inflated ahead of time. getGroupView returns that
     * same instance on every call instead of inflating or recycling a view.
     */
    private static class LoginButtonElement extends ParentElement
    {
        public final View view;
        public final int buttonId;
        public final View.OnClickListener clickListener;

        public int visibility;
        public boolean enabled;

        public LoginButtonElement(final int titleRes,
                                  final View view,
                                  final int buttonId,
                                  final View.OnClickListener clickListener)
        {
            super(-1, titleRes);

            this.view = view;
            this.buttonId = buttonId;
            this.clickListener = clickListener;

            // Hidden until updateLoginStatus(false) makes it visible.
            visibility = View.GONE;
            enabled = true;
        }
    }

    /**
     * A non-selectable row for a line number. With empty text, its layout keeps the default title
     * and only the prefix turns gray.
     */
    private static class NumberElement extends ChildElement
    {
        public NumberElement(final String text, final ParentElement parent)
        {
            super(-1, 0, 0, parent);
            this.text = text;
        }
    }

    /**
     * type identifies the group for updateElements (200, 300 or 400; -1 for the login and services
     * groups). children holds ChildElement instances in display order.
     */
    private static class ParentElement extends Element
    {
        public final int type;
        public final List children;

        public ParentElement(final int type, final int titleRes)
        {
            super(titleRes);
            this.type = type;
            children = new ArrayList();
        }
    }

    /**
     * Presents the groups list by index: group position N is groups.get(N). The services group
     * gets its child count, child views and child item data from synapseAdapter instead of from
     * ChildElement objects.
     */
    private class SideBarAdapter extends BaseExpandableListAdapter
    {
        private LayoutInflater inflater;

        private List groups;
        private int parentHeight;

        public SideBarAdapter(final List groups)
        {
            inflater = (LayoutInflater)SideBarView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.groups = groups;

            // The pixel height that getGroupView sets on a recycled header, which may have been
            // shrunk to 0 for an empty group.
            parentHeight = SideBarView.this.getContext().getResources().getDimensionPixelSize(R.dimen.sidebar_item_parent_height);
        }

        @Override
        public ChildElement getChild(final int groupPosition, final int childPosition)
        {
            if (getGroup(groupPosition) instanceof SynapseElement) // synapse items come from SynapseSideBarAdapter, not from ChildElement
            {
                // Callers rely on this null: getChildType checks for the services group first, and
                // isChildSelectable treats null as selectable.
                return null;
            }
            else
            {
                return (ChildElement)((ParentElement)groups.get(groupPosition)).children.get(childPosition);
            }
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition)
        {
            // The id is just the position inside the group, so children at the same position in
            // different groups share an id.
            return childPosition;
        }

        // ListView uses this value to pick a recycled view: 0 normal, 1 number, 2 AUID, 3 synapse item.
        @Override
        public int getChildType(final int groupPosition, final int childPosition)
        {
            if (getGroup(groupPosition) instanceof SynapseElement)
            {
                return 3;
            }

            final ChildElement element = getChild(groupPosition, childPosition);

            if (element instanceof NumberElement)
            {
                return 1;
            }
            else if (element instanceof AuidElement)
            {
                return 2;
            }
            else
            {
                return 0;
            }
        }

        // Must match the number of types returned by getChildType().
        @Override
        public int getChildTypeCount()
        {
            return 4;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                final View convertView, final ViewGroup parent)
        {
            LogUtil.debug(TAG, "getChildView: groupPosition=" + groupPosition + ", childPosition=" + childPosition);

            if (getGroup(groupPosition) instanceof SynapseElement)
            {
                // Each bind of a services row, including repeated binds while scrolling, records a
                // shown event for the item with that id.
                final SidebarSdkManager.JSItem item = (SidebarSdkManager.JSItem) synapseAdapter.getItem(childPosition);
                SidebarSdkManager.getInstance().trackItemShown(getContext(), item.getId());

                return synapseAdapter.getView(childPosition, convertView, parent);
            }

            final ChildElement element = getChild(groupPosition, childPosition);

            // For Number view.
            if (element instanceof NumberElement)
            {
                // Number and AUID rows inflate a new view on every call and ignore convertView, so
                // they need no view holder.
                final View view = inflater.inflate(R.layout.sidebar_item_child_multi_number, parent, false);

                // The view is either grayed or given text, not both. An empty text leaves the
                // layout's own title in place.
                if (TextUtils.isEmpty(element.text))
                {
                    final TextView prefixView = (TextView)view.findViewById(R.id.text_title_prefix);
                    prefixView.setTextColor(0xFFC8C8C8);
                }
                else
                {
                    final TextView titleView = (TextView)view.findViewById(R.id.text_title);
                    titleView.setText(element.text);
                }

                return view;
            }

            // For AUID view.
            else if (element instanceof AuidElement)
            {
                final View view = inflater.inflate(R.layout.sidebar_item_child_auid, parent, false);

                if (TextUtils.isEmpty(element.text))
                {
                    final ImageView iconView = (ImageView)view.findViewById(R.id.image_icon_auid);
                    iconView.setImageResource(R.drawable.sidebar_icon_auid_gray);
                }
                else
                {
                    final TextView titleView = (TextView)view.findViewById(R.id.text_title);
                    titleView.setText(element.text);
                }

                return view;
            }

            // For other normal views.
            else
            {
                final View view;
                final ChildViewHolder viewHolder;

                // Any recycled convertView that reaches here has child type 0, so its tag is a
                // ChildViewHolder set in this branch.
                if (convertView == null)
                {
                    view = inflater.inflate(R.layout.sidebar_item_child, parent, false);
                    viewHolder = new ChildViewHolder(view);
                    view.setTag(viewHolder);
                }
                else
                {
                    view = convertView;
                    viewHolder = (ChildViewHolder)view.getTag();
                }

                viewHolder.mIconView.setVisibility(element.visibility);

                // Every ChildElement built in this class passes 0, so the call is skipped and the
                // icon keeps the image from the layout or the recycled view.
                if (element.imageResId > 0)
                {
                    viewHolder.mIconView.setImageResource(element.imageResId);
                }

                viewHolder.mTitleView.setVisibility(element.visibility);

                // Non-empty text takes priority over the resource title. Plain rows built in this
                // class have no text, so they show titleRes.
                if (TextUtils.isEmpty(element.text))
                {
                    viewHolder.mTitleView.setText(element.titleRes);
                }
                else
                {
                    viewHolder.mTitleView.setText(element.text);
                }

                // Example: type 5 and enabled gives dark gray text. Type -1 rows, or type 4 or 5
                // rows disabled by updateElements, are drawn in light gray.
                if (element.type != -1 && element.enabled)
                {
                    // Dark gray color
                    viewHolder.mTitleView.setTextColor(0xFF323232);
                }
                else
                {
                    // Gray color
                    viewHolder.mTitleView.setTextColor(0xFFC8C8C8);
                }

                // The extra-text view is hidden on every plain row, including recycled ones.
                viewHolder.mAdditionalView.setVisibility(View.GONE);

                return view;
            }
        }

        @Override
        public int getChildrenCount(final int groupPosition)
        {
            // The services group reports the adapter's item count, or 0 while the adapter does not
            // exist yet.
            if (getGroup(groupPosition) instanceof SynapseElement)
            {
                if (synapseAdapter != null)
                {
                    return synapseAdapter.getCount();
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                return ((ParentElement) groups.get(groupPosition)).children.size();
            }
        }

        @Override
        public ParentElement getGroup(final int groupPosition)
        {
            return (ParentElement) groups.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return groups.size();
        }

        @Override
        public long getGroupId(final int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public int getGroupType(final int groupPosition)
        {
            // The login group has its own view type, so its prebuilt button view is never passed
            // as convertView to the header branch, and a header view is never passed to it.
            if (getGroup(groupPosition) instanceof LoginButtonElement)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public int getGroupTypeCount()
        {
            return 2;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent)
        {
            LogUtil.debug(TAG, "getGroupView: groupPosition=" + groupPosition + ", isExpanded=" + isExpanded);

            final ParentElement element = getGroup(groupPosition);

            // For Login button.
            if (element instanceof LoginButtonElement)
            {
                final LoginButtonElement loginButtonElement = (LoginButtonElement)element;
                // The click listener, visibility and enabled state are applied to the button again
                // on every call, so changes to the element show after notifyDataSetChanged.
                final View view = loginButtonElement.view;
                final int buttonId = loginButtonElement.buttonId;
                view.findViewById(buttonId).setOnClickListener(loginButtonElement.clickListener);
                view.findViewById(buttonId).setVisibility(loginButtonElement.visibility);
                view.findViewById(buttonId).setEnabled(loginButtonElement.enabled);

                return view;
            }

            // For other normal.
            else
            {
                final View view;
                final GroupViewHolder viewHolder;

                if (convertView == null)
                {
                    view = inflater.inflate(R.layout.sidebar_item_parent, parent, false);
                    viewHolder = new GroupViewHolder(view);
                    view.setTag(viewHolder);
                }
                else
                {
                    view = convertView;
                    viewHolder = (GroupViewHolder)view.getTag();
                }

                // These layout params are non-null because the header layout was inflated with
                // parent as root.
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                // A header is shown only for a titled group with at least one row. A synapse group
                // never has ChildElement children, so it relies on the next branch, which needs
                // at least one item.
                if (element.titleRes != 0 && element.children.size() > 0)
                {
                    viewHolder.mTitleView.setVisibility(View.VISIBLE);
                    viewHolder.mTitleView.setText(element.titleRes);
                    layoutParams.height = parentHeight;
                }
                else if (element instanceof SynapseElement && synapseAdapter.getCount() > 0)
                {
                    viewHolder.mTitleView.setVisibility(View.VISIBLE);
                    viewHolder.mTitleView.setText(element.titleRes);
                    layoutParams.height = parentHeight;
                }
                else
                {
                    // Example: when updateElements leaves group 200 empty because the
                    // privacy-policy preference is unset, its header collapses to zero height and
                    // its title is hidden.
                    layoutParams.height = 0;
                    viewHolder.mTitleView.setVisibility(View.GONE);
                }

                return view;
            }
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition)
        {
            LogUtil.debug(TAG, "isChildSelectable: groupPosition=" + groupPosition + ", childPosition=" + childPosition);

            // Example: a NumberElement (type -1) returns false. A services row (null element)
            // returns true, and a type 4 row returns true only while enabled.
            final ChildElement element = getChild(groupPosition, childPosition);
            return (element == null || (element.type != -1 && element.enabled));
        }
    }

    /**
     * A group of type -1 that never holds ChildElement children; its rows all come from
     * synapseAdapter.
     */
    private static class SynapseElement extends ParentElement
    {
        public SynapseElement(final int titleRes)
        {
            super(-1, titleRes);
        }
    }

    /**
     * Receives 100 from the login button, or the type of a clicked non-services child row.
     */
    public interface OnClickListener
    {
        void onMenuItemSelected(int menuItem);
    }

    /**
     * Set by ButterKnife.bind in init and then assigned again from findViewById there.
     */
    @BindView(R.id.side_list)
    /* package */ ExpandableListView mListView;

    private SideBarAdapter adapter;

    private SynapseSideBarAdapter synapseAdapter;
    private OnClickListener clickListener;
    private Activity activity;

    /**
     * The same list instance is given to SideBarAdapter, so any change to it shows once
     * notifyDataSetChanged is called.
     */
    private List elements = new ArrayList();

    public SideBarView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Changes only the first LoginButtonElement. Must be called after init, because adapter is
     * created there.
     */
    public void enableLoginButton(final boolean enable)
    {
        LogUtil.info(TAG, "enableLoginButton: enable=" + enable);

        for (final ParentElement p : (List<ParentElement>)elements)
        {
            if (p instanceof LoginButtonElement)
            {
                ((LoginButtonElement)p).enabled = enable;
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * synapseAdapter is created before SideBarAdapter and the group expansion, so child counts for
     * the services group can read it. The list is cleared so that running init again does not add
     * the groups twice.
     */
    public void init(final Activity activity, final OnClickListener clickListener)
    {
        this.activity = activity;

        this.clickListener = clickListener;

        ButterKnife.bind(this);

        synapseAdapter = new SynapseSideBarAdapter(activity);

        elements.clear();

        // login button
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because getGroupView returns this view as the group row itself.
        final View button = inflater.inflate(R.layout.include_login_button, null, false);

        final LoginButtonElement loginButtonElement = new LoginButtonElement(0, button, R.id.button_login, new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The login button reports the fixed value 100 rather than a child type.
                SideBarView.this.clickListener.onMenuItemSelected(100);
            }
        });

        elements.add(loginButtonElement);

        // "line settings"
        {
            // Starts with no children; updateElements fills it from the response.
            final ParentElement element = new ParentElement(200, R.string.side_bar_parent_line_settings);
            elements.add(element);
        }

        // "others"
        {
            final ParentElement element = new ParentElement(300, R.string.side_bar_parent_others);
            // Row order is set by construction order. Types 4 and 5 are the rows that
            // updateElements and updateLoginStatus switch on and off.
            new ChildElement(4, 0, R.string.side_bar_child_how_to_use_app, element);
            new ChildElement(5, 0, R.string.side_bar_child_app_settings, element);
            new ChildElement(6, 0, R.string.side_bar_child_auid_settings, element);
            new ChildElement(23, 0, R.string.side_bar_child_about_app, element);
            elements.add(element);
        }

        // "sites"
        {
            final ParentElement element = new ParentElement(400, R.string.side_bar_parent_sites);
            new ChildElement(16, 0, R.string.side_bar_child_data_charge, element);
            new ChildElement(19, 0, R.string.side_bar_child_data_gift, element);
            new ChildElement(17, 0, R.string.side_bar_child_world_service_site, element);
            elements.add(element);
        }

        // "services"
        if (SidebarSdkManager.isEnabled())
        {
            final SynapseElement element = new SynapseElement(R.string.side_bar_parent_services);
            elements.add(element);
        }

        mListView = (ExpandableListView)findViewById(R.id.side_list);
        // Passing null removes the expand/collapse indicator from group rows.
        mListView.setGroupIndicator(null);
        adapter = new SideBarAdapter(elements);
        mListView.setAdapter(adapter);

        // Every group is expanded once here. The group click listener below consumes clicks, so
        // groups cannot be collapsed afterwards.
        for (int i = 0; i < elements.size(); i++)
        {
            mListView.expandGroup(i);
        }

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View view, final int groupPosition,
                    final long id)
            {
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View view, final int groupPosition,
                    final int childPosition, final long id)
            {
                // With no listener set, the click is not consumed and no app is launched, even for
                // services rows.
                if (SideBarView.this.clickListener != null)
                {
                    final ParentElement element = (ParentElement) parent.getExpandableListAdapter().getGroup(groupPosition);
                    if (element instanceof SynapseElement)
                    {
                        final SidebarSdkManager.JSItem item = (SidebarSdkManager.JSItem) synapseAdapter.getItem(childPosition);
                        // The manager looks the id up among its last loaded items and does nothing
                        // if the id is not found.
                        SidebarSdkManager.getInstance().launchApp(SideBarView.this.activity, item.getId());
                    }
                    else
                    {
                        final ChildElement child = (ChildElement) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

                        // The row's type reaches the listener as is, including -1 for
                        // non-selectable rows.
                        SideBarView.this.clickListener.onMenuItemSelected(child.type);
                    }

                    // The click is consumed.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Rebuilds the children of groups 200 and 400 and switches types 4 and 5 in group 300 on or
     * off. A null response is handled in each branch. Must run after init, since adapter is used
     * at the end.
     */
    public void updateElements(final MainResponse response)
    {
        for (final ParentElement element : (List<ParentElement>)elements)
        {
            if (element.type == 200)
            {
                element.children.clear();

                // Group 200 has already been cleared, so without the privacy-policy preference it
                // stays empty and its header collapses.
                if (!PreferenceUtil.getPrivacyPolicy(getContext()))
                {
                    continue;
                }

                // Full line rows are built only when there is a response with a non-empty auId and
                // no line warning. Otherwise the branch below adds placeholder rows or nothing.
                if (response != null && !TextUtils.isEmpty(response.auId) && !response.noLineWarning)
                {
                    new AuidElement(response.auId, element);
                }
                else
                {
                    // Example: a response with noLineWarning set gives an AUID row (gray icon if
                    // auId is empty), an empty number row and two gray, unselectable rows.
                    if (response != null)
                    {
                        new AuidElement(response.auId, element);
                        new NumberElement("", element);
                        new ChildElement(-1, 0, R.string.side_bar_child_remain_capacity, element);
                        new ChildElement(-1, 0, R.string.side_bar_child_select_other_line, element);
                        continue;
                    }
                    else
                    {
                        continue;
                    }
                }

                // Reached only with a non-null response, so response is not null here. With no
                // lines, the group keeps just the AUID row.
                if (!response.getAllLines().isEmpty())
                {
                    final String selectedLineHash = response.getLineByHash(PreferenceUtil.getSelectedLineHash(getContext()));
                    if (TextUtils.isEmpty(selectedLineHash))
                    {
                        // If the stored hash does not resolve to a line, an empty number row and a
                        // gray row are shown instead of the line details.
                        new NumberElement("", element);
                        new ChildElement(-1, 0, R.string.side_bar_child_select_other_line, element);
                    }
                    else
                    {
                        new NumberElement(selectedLineHash, element);

                        if (response.isUnlimited(selectedLineHash))
                        {
                            new ChildElement(1, 0, R.string.side_bar_child_unlimited, element);
                        }

                        new ChildElement(2, 0, R.string.side_bar_child_remain_capacity, element);

                        // Example: three lines give a selectable type 3 row, while exactly one
                        // line gives the same label as a gray type -1 row.
                        if (response.getAllLines().size() > 1)
                        {
                            new ChildElement(3, 0, R.string.side_bar_child_select_other_line, element);
                        }
                        else if (response.getAllLines().size() == 1)
                        {
                            new ChildElement(-1, 0, R.string.side_bar_child_select_other_line, element);
                        }
                    }
                }
            }
            else if (element.type == 300)
            {
                for (final ChildElement child : (List<ChildElement>)element.children)
                {
                    if (child.type == 4 || child.type == 5)
                    {
                        // Types 4 and 5 are disabled when there is no response or a line warning;
                        // this changes the same rows init created rather than rebuilding them.
                        if (response == null || response.noLineWarning)
                        {
                            child.enabled = false;
                        }
                        else
                        {
                            child.enabled = true;
                        }
                    }
                }
            }
            else if (element.type == 400)
            {
                element.children.clear();

                // The type 15 row appears first, and only when a response without a line warning
                // exists.
                if (response != null && !response.noLineWarning)
                {
                    new ChildElement(15, 0, R.string.side_bar_child_data_charge_site,
                            element);
                }

                new ChildElement(16, 0, R.string.side_bar_child_data_charge, element);

                // When response is null the hash stays empty, and the condition below is decided
                // by response == null, so isUnlimited is never called with it.
                String selectedLineHash = "";
                if (response != null)
                    selectedLineHash = response.getLineByHash(PreferenceUtil.getSelectedLineHash(getContext()));

                if (response == null || !response.isUnlimited(selectedLineHash))
                {
                    // The gift row is left out only when the selected line is unlimited.
                    new ChildElement(19, 0, R.string.side_bar_child_data_gift, element);
                }

                new ChildElement(17, 0, R.string.side_bar_child_world_service_site, element);

            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the "services" group with the items of the JSON that SidebarSdkManager hands its
     * listener.
     */
    public void updateServices(final String itemsJson)
    {
        // Replaces all services rows with the items parsed from the JSON. The group header
        // reappears once the adapter has at least one item.
        final SidebarSdkManager.JSItemList list = new Gson().fromJson(itemsJson, SidebarSdkManager.JSItemList.class);
        synapseAdapter.clear();
        synapseAdapter.addAll(list.items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: login true hides the login button and shows the icon and title of every type 4 or 5
     * row in any group; login false does the reverse. Unlike enableLoginButton, the loop does not
     * stop at the first match.
     */
    public void updateLoginStatus(final boolean login)
    {
        LogUtil.info(TAG, "updateLoginStatus: login=" + login);

        for (final ParentElement p : (List<ParentElement>)elements)
        {
            if (p instanceof LoginButtonElement)
            {
                ((LoginButtonElement)p).visibility = (login) ? View.GONE : View.VISIBLE;
            }

            for (final ChildElement c : (List<ChildElement>)p.children)
            {
                if (c.type == 4 || c.type == 5)
                {
                    c.visibility = (login) ? View.VISIBLE : View.GONE;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }
}
