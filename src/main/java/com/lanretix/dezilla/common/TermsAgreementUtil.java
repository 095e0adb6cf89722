/*
 * Removes a recorded terms agreement from the JSON string kept through PreferenceUtil.
 * removeAgreement loads that string with Gson into a TermsAgreementInfo. That object hashes the
 * given raw lines with hashLines and drops the agreed-version entry whose stored lines match the
 * hashed set. The result is then serialised and saved back. Stored lines are therefore compared in
 * hashed form, never raw, and nothing is written when the input is empty or no agreement string
 * exists.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TermsAgreementUtil
{
    public static List<String> hashLines(List<String> lines)
    {
        List<String> hashLines = null;

        // Null or empty input returns null, not an empty list.
        if (lines != null && lines.size() > 0)
        {
            hashLines = new ArrayList<String>();
            for (String line : lines)
            {
                // Every hyphen is stripped before hashing, so "ab-c" and "abc" give the same hash.
                line = line.replaceAll("-", "");
                hashLines.add(MD5.getHash(line));
            }
        }

        return hashLines;
    }


    private static TermsAgreementInfo loadAgreementInfo(Context context)
    {
        TermsAgreementInfo info = null;

        String infoStr = PreferenceUtil.getTermsAgreementInfo(context);
        // An empty or missing string means no agreement was stored, and null is returned.
        if (!TextUtils.isEmpty(infoStr))
        {
            Gson gson = new Gson();
            info = gson.fromJson(infoStr, TermsAgreementInfo.class);
        }

        return info;
    }


    public static void removeAgreement(Context context, List<String> lines)
    {
        if (lines == null || lines.size() <= 0)
        {
            return;
        }

        TermsAgreementInfo info = loadAgreementInfo(context);
        if (info == null)
        {
            return;
        }

        // Only the in-memory copy changes here; the save below persists it.
        info.removeVersion(lines);

        Gson gson = new Gson();
        String infoStr = gson.toJson(info);
        PreferenceUtil.setTermsAgreementInfo(context, infoStr);
    }


    /**
     * Mirrors JSON of the form {"agreement":[{"lines":[...],"terms":n,"privacyPolicy":n}]}, read
     * and written by Gson.
     */
    private static class TermsAgreementInfo
    {
        private class AgreedVersion
        {
            @SerializedName("lines")
            private ArrayList<String> lines;

            @SerializedName("terms")
            int termsVersion;

            @SerializedName("privacyPolicy")
            int privacyPolicyVersion;
        }

        @SerializedName("agreement")
        private ArrayList<AgreedVersion> agreedVersions;

        private AgreedVersion findVersion(List<String> lines)
        {
            if (lines == null || lines.size() <= 0)
            {
                return null;
            }

            if (agreedVersions == null || agreedVersions.size() <= 0)
            {
                return null;
            }

            // Returns the first entry whose lines match, so at most one entry is removed per call.
            for (AgreedVersion version : agreedVersions)
            {
                if (equalLines(version.lines, lines))
                {
                    return version;
                }
            }

            return null;
        }


        /**
         * Compares regardless of order: the sizes must match and each element of lines1 must occur
         * in lines2, so ["x","y"] equals ["y","x"].
         */
        private boolean equalLines(List<String> lines1, List<String> lines2)
        {
            if (lines1 == null || lines2 == null)
            {
                return false;
            }

            if (lines1.size() != lines2.size())
            {
                return false;
            }

            for (String line1: lines1)
            {
                boolean containFlag = false;
                for (String line2 : lines2)
                {
                    if (line1.equals(line2))
                    {
                        containFlag = true;
                        break;
                    }
                }

                // 値が一致しないところがあれば false
                if (!containFlag)
                {
                    return false;
                }
            }

            return true;
        }


        private void removeVersion(List<String> lines)
        {
            if (lines == null || lines.size() <= 0)
            {
                return;
            }

            // The caller passes raw lines; hashing them here makes them comparable with the hashed
            // lines stored in each entry.
            List<String> hashedLines = hashLines(lines);

            if (agreedVersions == null || agreedVersions.size() <= 0)
            {
                return;
            }

            AgreedVersion version = findVersion(hashedLines);
            if (version != null)
            {
                // AgreedVersion does not override equals, so remove drops exactly the object found
                // above.
                agreedVersions.remove(version);
            }
        }
    }
}
