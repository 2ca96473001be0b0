package com.ixnonex.tvpay.common.download.ext;

/**
 * Parse and compose the extra data columns in DB.
 * 
 */
public interface DBDataParser {

    /**
     * Parse the extra data from the description/extra string from db.
     * 
     * @param description the description or the extra string from db.
     * @param apk the item that receives the parsed values
     */
    boolean parseDBExtraData(String description, DownloadAppItem apk);

    /**
     * Compose the description or the extra string from apk.
     * 
     * @param apk the item to compose the string from.
     */
    String composeDBExtraData(DownloadAppItem apk);

}
