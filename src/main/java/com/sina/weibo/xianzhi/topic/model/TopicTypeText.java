/*
 * Turns topic type codes and interaction codes into display text looked up from string resources:
 * formatTypeNames joins up to two type labels into one line and getInteractLabel returns a single
 * label, both static and without shared state.
 */
package com.sina.weibo.xianzhi.topic.model;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

import java.util.ArrayList;

public final class TopicTypeText {

    /**
     * Returns null for a null list and an empty string for an empty one. A list of exactly four
     * entries collapses to the single c5 label whatever the entries are. Otherwise each of the
     * first two codes maps to its label, unknown codes map to i9, and a third entry ends the text
     * with "等". Example: ["1","2","3"] gives the cf label, "、", the ce label, then "等"; ["1"]
     * gives just the cf label.
     */
    public static String formatTypeNames(ArrayList<String> types) {

        if (types == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();


        if (types.size() == 4) {
            stringBuilder.append(ResourceUtil.getString2(R.string.c5));
        } else {
            int i = 0;
            /**只显示两个**/
            for (Object type : types) {
                if (i >= 2) {
                    stringBuilder.append("等");
                    break;
                }

                String value;
                switch (type.toString()) {
                    case "0":
                        value = ResourceUtil.getString2(R.string.c5);
                        break;
                    case "1":
                        value = ResourceUtil.getString2(R.string.cf);
                        break;
                    case "2":
                        value = ResourceUtil.getString2(R.string.ce);
                        break;
                    case "3":
                        value = ResourceUtil.getString2(R.string.cd);
                        break;
                    case "4":
                        value = ResourceUtil.getString2(R.string.cl);
                        break;
                    default:
                        value = ResourceUtil.getString2(R.string.i9);
                        break;
                }
                stringBuilder.append(value);
                // The separator follows only the first label and only when another entry exists;
                // the second label never gets one, so "等" sits directly after it.
                if (i != 1 && types.size() > 1) {
                    stringBuilder.append("、");
                }
                i++;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Codes outside "0" to "3" leave the builder empty, so the result is an empty string.
     */
    public static String getInteractLabel(String interact) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (interact) {
            case "0":
                stringBuilder.append(ResourceUtil.getString2(R.string.c7));
                break;
            case "1":
                stringBuilder.append(ResourceUtil.getString2(R.string.c9));
                break;
            case "2":
                stringBuilder.append(ResourceUtil.getString2(R.string.c6));
                break;
            case "3":
                stringBuilder.append(ResourceUtil.getString2(R.string.c8));
                break;
        }
        return stringBuilder.toString();
    }
}
