package com.selsavio.importing;

import java.util.Date;

/**
 * GetNewOrdersTask sets since before this task is run.
 */
public abstract class DownloadOrdersTask extends BaseDownloadOrdersTask {

    public Date since; // download orders that were ordered since this date

}
