/*
 * Matches an output item to an id by parsing its description into a DownloadAppItem and comparing
 * the game id, using one lazily created shared instance.
 */
package com.ixnonex.tvpay.common.download.ext;

import com.ixnonex.tvpay.common.download.DownloadComprator;
import com.ixnonex.tvpay.common.download.DownloadOutputItem;

/**
 * Compare downloading item by game id.
 * 
 */
public class IdDownloadComprator extends DefaultDownloadComprator {

    static IdDownloadComprator comprator;
    private DBDataParser parser;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized DownloadComprator getInstance() {
        if (comprator == null) {
            comprator = new IdDownloadComprator();
        }

        return comprator;
    }

    private IdDownloadComprator() {
        parser = SampleDBDataParser.getInstance();
    }

    @Override
    public boolean areTheSame(String id, DownloadOutputItem o) {
        DownloadAppItem item = new DownloadAppItem(o);
        parser.parseDBExtraData(o.getDesc(), item);
        String gameId = item.getGameId();
        // A null id throws here, while a null game id just gives false.
        return id.equals(gameId);
    }
}
