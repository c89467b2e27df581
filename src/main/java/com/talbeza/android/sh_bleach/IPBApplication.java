package com.talbeza.android.sh_bleach;

/**
 * Delegate of PBApplication: the standard delegate for the main process, the GCM delegate for the
 * ":gcm" process. PBApplication forwards every PBContext getter and its pending-data, busy and
 * terminate calls to it.
 */
interface IPBApplication extends PBContext {
    /**
     * Called once from PBApplication.onCreate, after the delegate is chosen.
     */
    public abstract void onInitialize();

    /**
     * Called from PBApplication.onTerminate: releases what onInitialize registered.
     */
    public abstract void onStart();

    /**
     * Stores the data that PBApplication.setPendingData receives.
     */
    public abstract void setUserId(String data);

    /**
     * Returns the data stored by setUserId and clears it (PBApplication.takePendingData).
     */
    public abstract String getUserAgent();

    /**
     * Sets the busy flag (PBApplication.markBusy).
     */
    public abstract void onPause();

    /**
     * Clears the busy flag (PBApplication.clearBusy).
     */
    public abstract void onStop();

    /**
     * Returns the busy flag (PBApplication.isBusy).
     */
    public abstract boolean isLoggedIn();
}
