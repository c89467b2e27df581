/*
 * Holds one queued download request: the license to fetch, whether to force a restart or resume,
 * and the request type that the request thread dispatches on.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadServiceManager$DlReqParam {
    final MGContentsManager$MGLicense license;
    final int requestType;
    final boolean forceRestart;
    final boolean resumeDownload;
    final MGDownloadServiceManager manager;
    
    MGDownloadServiceManager$DlReqParam(final MGDownloadServiceManager operator, final MGContentsManager$MGLicense license, final int requestType, final boolean forceRestart, final boolean resumeDownload) {
        this.manager = operator;
        this.license = license;
        this.requestType = requestType;
        this.forceRestart = forceRestart;
        this.resumeDownload = resumeDownload;
    }
}
