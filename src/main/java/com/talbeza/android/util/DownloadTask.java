/*
 * Runs a file download on a background thread and reports its lifecycle to a listener.
 * doInBackground takes the URL and the destination path and hands them to the connection manager,
 * together with a progress forwarder and a cancellation check. It then maps the resulting error
 * code to 0, 1 or -1. The listener receives the start, then progress updates, then exactly one of
 * completion or cancellation, after which the listener is dropped.
 */
package com.talbeza.android.util;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGFileManager;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {

	private final MGFileManager fileManager;
	private DownloadTask$OnDownloadLisnter listener = null;

	public DownloadTask(MGFileManager fm, DownloadTask$OnDownloadLisnter l) {
		// Both arguments are required; a null for either throws IllegalArgumentException.
		if (fm == null || l == null) {
			throw new IllegalArgumentException();
		}
		this.fileManager = fm;
		this.listener = l;
	}

	@Override
	protected Integer doInBackground(String... param) {
		//引数チェック
		if (param == null || param.length < 2) {
			// A missing or empty URL or destination returns -1 without starting any download.
			return -1;
		}
		String url = param[0];
		String dest = param[1];
		if (url == null || url.equals("") || dest == null || dest.equals("")) {
			return -1;
		}

		MGConnectionManager$MGResponse res = MGConnectionManager.downloadWithProgress(url, dest,
				new DownloadTask$1(this),
				new DownloadTask$2(this),
				fileManager
		);

		if (res == null) {
			// A null response is replaced with a fresh one so its default error code goes through
			// the same mapping.
			res = new MGConnectionManager$MGResponse();
		}

		// A parsed code of 0 maps to 0 and -7 maps to 1; every other code becomes -1.
		switch (MGConnectionManager.parseErrorCode(res.errorCode)) {
			case 0:
				return 0;
			case -7:
				return 1;
			default:
				return -1;
		}
	}

	/**
	 * 進捗リスナーから進捗を通知するための窓口.
	 */
	void publishDownloadProgress(int progress) {
		publishProgress(progress);
	}

	@Override
	protected void onCancelled() {
		if (this.listener != null) {
			this.listener.onDownloadCancel();
			// The listener is cleared after use so no later callback can reach it.
			this.listener = null;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (this.listener != null) {
			this.listener.onDownloadComplete(result);
			this.listener = null;
		}
	}

	@Override
	protected void onPreExecute() {
		if (this.listener != null) {
			this.listener.onDownloadStart();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if ((values == null | values.length <= 0) == false) {
			if (this.listener != null) {
				// Only the first value is forwarded.
				this.listener.onDownloadProgress(values[0]);
			}
		}
	}
}
