package com.talbeza.android.sh_bleach;

/**
 * Delegate of PBApplication: the standard delegate for the main process, the GCM delegate for the
 * ":gcm" process. PBApplication forwards every PBContext getter and its pending-data, busy and
 * terminate calls to the method of the same name.
 */
interface IPBApplication extends PBContext {
    /**
     * Called once from PBApplication.onCreate, after the delegate is chosen.
     */
    public abstract void onInitialize();

    /**
     * Called from PBApplication.onTerminate: releases what onInitialize registered.
     */
    public abstract void onTerminate();

    /**
     * Keeps the data until takePendingData hands it out.
     */
    public abstract void setPendingData(String data);

    /**
     * Returns the data kept by setPendingData and clears it.
     */
    public abstract String takePendingData();

    public abstract void markBusy();

    public abstract void clearBusy();

    public abstract boolean isBusy();
}
