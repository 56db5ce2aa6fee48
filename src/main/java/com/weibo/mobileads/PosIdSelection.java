/*
 * Builds a SQL where clause with one posid placeholder per id, joined by or; an empty array still
 * yields one.
 */
package com.weibo.mobileads;

public final class PosIdSelection {
    public static String buildPosIdSelection(String[] posIds){
        StringBuffer sb = new StringBuffer("posid=? ");
        if (posIds.length > 1) {
            for (int i=1; i < posIds.length; i++){
                sb.append(" or posid=?");
            }
        }
        return sb.toString();
    }
}
