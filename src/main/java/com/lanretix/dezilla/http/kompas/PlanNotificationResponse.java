/*
 * Turns a jsoup document of plan notifications into a version string, a notification domain and a
 * list of per-plan entries, and lets callers filter those entries by plan code and by the device
 * OS version. parseDocument reads the planNotification elements and passes each notificationData
 * element to NotificationData.parseElements, which drops entries that lack required children. The
 * Gson names let the same fields be filled from JSON. Each entry answers matchesPlanCode and
 * isOsVersionInRange on its own, with no shared state.
 */
package com.lanretix.dezilla.http.kompas;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PlanNotificationResponse {
    @SerializedName("version")
    public String version;

    @SerializedName("notificationDomain")
    public String notificationDomain;

    @SerializedName("planNotificationList")
    public List<NotificationData> planNotificationList;

    /**
     * One notification entry; show must be exactly "1" for isOsVersionInRange to ever return true,
     * and max and min are optional version bounds kept as text.
     */
    public static class NotificationData {
        @SerializedName("planCode")
        public String planCode;
        @SerializedName("notificationXml")
        public String notificationXml;
        @SerializedName("show")
        public String show;
        @SerializedName("max")
        public String max;
        @SerializedName("min")
        public String min;

        /**
         * Requires notificationXml and an android/show child, and throws IllegalArgumentException
         * when either is missing so that parseElements can skip the entry; planCode, max and min
         * stay null when absent, and the first match of each wins.
         */
        private static NotificationData parseElement(Element element) {
            if (element == null) {
                throw new IllegalArgumentException("parameter is null.");
            }

            final NotificationData notificationData = new NotificationData();

            Elements elements = element.select("planCode");
            if (!elements.isEmpty()) {
                notificationData.planCode = elements.get(0).text();
            }

            elements = element.select("notificationXml");
            if (elements.isEmpty()) {
                throw new IllegalArgumentException("notificationXml is invalid.");
            }
            notificationData.notificationXml = elements.get(0).text();

            // show, max and min are searched only inside android elements, so the same tags placed
            // elsewhere in the entry are not read.
            elements = element.select("android");
            Elements subElement = elements.select("show");
            if (subElement.isEmpty()) {
                throw new IllegalArgumentException("show is invalid.");
            }
            notificationData.show = subElement.select("show").get(0).text();

            subElement = elements.select("max");
            if (!subElement.isEmpty()) {
                notificationData.max = subElement.select("max").get(0).text();
            }

            subElement = elements.select("min");
            if (!subElement.isEmpty()) {
                notificationData.min = subElement.select("min").get(0).text();
            }

            return notificationData;
        }

        /**
         * A null input gives null, and any other input gives a list, which may be empty; rejected
         * entries are left out rather than stored as null.
         */
        private static List parseElements(Elements elements) {
            if (elements == null) {
                return null;
            }

            List list = new ArrayList();
            for (int i = 0; i < elements.size(); i++) {
                final Element element = elements.get(i);
                try {
                    list.add(parseElement(element));
                } catch (IllegalArgumentException e) {
                    // ignore this element.
                }
            }
            return list;
        }

        /**
         * Cuts Build.VERSION.RELEASE to major.minor before comparing as floats, so "10.1.2"
         * becomes 10.1 and "14" stays 14. Both bounds are inclusive, and a bound that is null or
         * fails the pattern is ignored. For example, min "8.0", max "10" and OS "9" give true, and
         * an OS of "11" gives false. With no usable bound, any OS passes. A release string that is
         * not a number makes parseFloat throw NumberFormatException, and this method does not
         * catch it.
         */
        public boolean isOsVersionInRange() {
            if (TextUtils.equals(show, "1")) {
                String currentOSVersion = Build.VERSION.RELEASE;

                String[] splits = currentOSVersion.split("\\.");
                if (splits.length >= 2) {
                    final StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < 2; i++) {
                        if (i == 0) {
                            stringBuilder.append(splits[i]);
                        } else {
                            stringBuilder.append(".");
                            stringBuilder.append(splits[i]);
                        }
                    }
                    currentOSVersion = stringBuilder.toString();
                }

                // Accepts an integer without leading zeros plus an optional fraction, such as "9",
                // "10.0" or "0.5", and rejects "09", "9.", "-1" and the empty string.
                Pattern patternNumber = Pattern.compile("^([1-9]\\d*|0)(\\.\\d+)?$");
                boolean isMaxEnable = false;
                boolean isMinEnable = false;
                float osVersionFloat = Float.parseFloat(currentOSVersion);
                float maxVersionFloat = 0;
                float minVersionFloat = 0;

                if (max != null && patternNumber.matcher(max).matches()) {
                    maxVersionFloat = Float.parseFloat(max);
                    isMaxEnable = true;
                }

                if (min != null && patternNumber.matcher(min).matches()) {
                    minVersionFloat = Float.parseFloat(min);
                    isMinEnable = true;
                }

                if (isMaxEnable && isMinEnable) {
                    if (maxVersionFloat >= osVersionFloat && osVersionFloat >= minVersionFloat) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (!isMaxEnable && isMinEnable) {
                    if (osVersionFloat >= minVersionFloat) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (isMaxEnable && !isMinEnable) {
                    if (maxVersionFloat >= osVersionFloat) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }

            return false;
        }

        /**
         * A blank planCode matches every plan. Otherwise the comma-separated codes are compared
         * exactly, without trimming: "A1,B2" matches "B2", but "A1, B2" does not, because its
         * second code is " B2".
         */
        public boolean matchesPlanCode(String planCode) {
            if (StringUtil.isBlank(this.planCode)) {
                return true;
            } else {
                for (String pc : this.planCode.split(",")) {
                    if (TextUtils.equals(pc, planCode)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }



    /**
     * Returns false only when notificationDomain is missing, and version may already be set by
     * then. When the document has no planNotificationList or notificationData,
     * planNotificationList keeps its previous value, which is null on a new instance. jsoup's
     * select searches all descendants, so each tag is found at any depth.
     */
    public boolean parseDocument(Document document) {
        LogUtil.debug("PlanNotificationResponse", "createResponse: document=" + document);

        Elements parents = document.select("planNotification");

        Elements elements = parents.select("version");
        if (!elements.isEmpty()) {
            version = elements.get(0).text();
        }

        elements = parents.select("notificationDomain");
        if (!elements.isEmpty()) {
            notificationDomain = elements.get(0).text();

        } else {
            return false;
        }

        elements = parents.select("planNotificationList");
        if (!elements.isEmpty()) {
            Elements subElements = elements.select("notificationData");
            if (!subElements.isEmpty()) {
                planNotificationList = NotificationData.parseElements(subElements);
            }
        }

        return true;
    }

}
