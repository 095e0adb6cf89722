/*
 * Displays an HTML string held in the arguments in a plain web view. The stored base URL is used
 * when one is given, so that relative links resolve against it. A back swipe always shows the home
 * screen and is reported as handled.
 */
package com.lanretix.dezilla.activity.ticket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.BaseFragment;
import com.lanretix.dezilla.common.LogUtil;

public class TicketErrorFragment extends BaseFragment {

    private final static String TAG = TicketErrorFragment.class.getSimpleName();

    public static TicketErrorFragment newInstance(String base_url, String html_string) {
        TicketErrorFragment fragment = new TicketErrorFragment();
        Bundle args = new Bundle();
        args.putString("key_html_string", html_string);
        args.putString("key_base_url", base_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean allowsSwipeBack() {
        this.showHome();

        return true;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreateView: savedInstanceState=" + savedInstanceState);
        // With no parent container, no view is inflated and the fragment has no UI.
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_jslinkweb, container, false);
        WebView web_page = v.findViewById(R.id.web_view);
        String base_url = getArguments().getString("key_base_url");
        if (base_url.endsWith("/")) {
            base_url = base_url.substring(0, base_url.length()-1);
        }
        String html_string = getArguments().getString("key_html_string");

        // An empty base URL, including one that was only "/" before trimming, falls back to
        // loadData, which has no base for resolving relative links.
        if (!TextUtils.isEmpty(base_url)) {
            web_page.loadDataWithBaseURL(base_url, html_string, "text/html", null, null);
        } else {
            web_page.loadData(html_string, "text/html", null);
        }

        return v;
    }
}
