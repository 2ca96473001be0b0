/*
 * Converts a download item to and from one pipe-separated database string in the fixed order desc,
 * package name, version, version number, game id, extra. One shared instance is handed out by
 * getInstance.
 */
package com.ixnonex.tvpay.common.download.ext;

import android.util.Log;

/**
 * Sample Parser of the data columns in Downloads, desc or extra
 * 
 */
public class SampleDBDataParser implements DBDataParser {

    /**
     * Field positions after splitting; compose writes fields in this order, so stored strings
     * depend on it.
     */
    public static final int INDEX_DESC = 0;
    public static final int INDEX_PKG_NAME = 1;
    public static final int INDEX_VERSION = INDEX_PKG_NAME + 1;
    public static final int INDEX_VERSION_INT = INDEX_VERSION + 1;
    public static final int INDEX_GAME_ID = INDEX_VERSION_INT + 1;
    public static final int INDEX_EXTRA = INDEX_GAME_ID + 1;
    private static final int[] INDEX_ARRAR = {INDEX_DESC, INDEX_PKG_NAME, INDEX_VERSION, INDEX_VERSION_INT,
            INDEX_GAME_ID, INDEX_EXTRA};

    static SampleDBDataParser parser;

    public static SampleDBDataParser getInstance() {
        if (parser == null) {
            parser = new SampleDBDataParser();
        }

        return parser;
    }

    private SampleDBDataParser() {
    };

    @Override
    public boolean parseDBExtraData(String description, DownloadAppItem apk) {
        try {
            // Limit -1 keeps trailing empty fields, so "d|p|1.0|3|g|" yields six entries with an
            // empty extra. Index 0 is never copied into the item.
            String[] datas = description.split("\\|", -1);
            apk.setPackageName(datas[INDEX_PKG_NAME]);
            apk.setVersion(datas[INDEX_VERSION]);
            apk.setVersionInt(Integer.parseInt(datas[INDEX_VERSION_INT]));
            apk.setGameId(datas[INDEX_GAME_ID]);
            apk.setExtra(datas[INDEX_EXTRA]);
        } catch (Exception e) {
            // Fewer than six fields, a non-integer version number or a null description reach
            // here; fields already set stay on the item.
            Log.e("SampleDBDataParser", "Parse data error " + "description: " + description, e);
            return false;
        }
        return true;
    }

    @Override
    public String composeDBExtraData(DownloadAppItem apk) {
        StringBuffer sb = new StringBuffer();
        sb.append(apk.getDesc()).append("|");
        sb.append(apk.getPackageName()).append("|");
        sb.append(apk.getVersion()).append("|");
        sb.append(apk.getVersionInt()).append("|");
        sb.append(apk.getGameId()).append("|");
        sb.append(apk.getExtra());
        return sb.toString();
    }
}
