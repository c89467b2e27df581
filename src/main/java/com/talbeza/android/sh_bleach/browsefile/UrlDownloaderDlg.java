/*
 * Shows a dialog where the user types a URL, then downloads that URL into the given directory on a
 * background UrlDownloader while a progress dialog is shown. The downloader reports back through
 * the handler. The handler closes the progress dialog and this dialog, and tells the listener
 * whether the download succeeded. On failure it shows an alert first.
 */
package com.talbeza.android.sh_bleach.browsefile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

/** URLからファイルをダウンロードする子画面のダイアログ */
public class UrlDownloaderDlg extends Dialog
	implements android.view.View.OnClickListener {

	/**
	 * The constructor overwrites this default with its argument, so it only holds during field
	 * initialization.
	 */
	private String saveDir = "/sdcard";
	private EditText urlInput;
	private Button downloadButton;
	private UrlDownloader downloader;
	ProgressDialog progressDialog;
	Context context;
	Resources resources;
	/**
	 * The handler reads this when a download ends, so it must be set before the download button is
	 * pressed.
	 */
	public DownloaderDlgListener listener;

	public UrlDownloaderDlg(Context context, String saveDir)
	{
		super(context);
		this.saveDir = saveDir;
		this.context = context;
		this.context = context;
		resources = this.context.getResources();
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With a transparent background only the inflated layout shows.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.urldownloader);
		urlInput = (EditText)findViewById(R.id.url_dl_address);
		downloadButton = (Button)findViewById(R.id.url_dl_btn);
		downloadButton.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		MGDialogManager.registerDialog(this, context);
	}

	/**
	 * Runs on the thread that built the dialog. A what of 1 means success and 3 means failure, and
	 * both carry a String in obj. Any other code is ignored.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1: // ダウンロード成功
				progressDialog.dismiss();
				listener.onDownloadFinished(true,(String)msg.obj);
				dismiss();
				break;
			case 3: // ダウンロード失敗
				// The alert is built on the dialog's context and registered separately, so it
				// stays up after this dialog is dismissed below.
				MGDialogManager.registerDialog((new AlertDialog.Builder(context))
						.setTitle(resources.getString(R.string.v1010))
						.setMessage((String)msg.obj)
						.setPositiveButton(resources.getString(R.string.v104),
							new DialogInterface.OnClickListener()
								{ public void onClick(DialogInterface dialog, int whichButton)
								{
									// Do Nothing
								}})
						.show(), context);
				listener.onDownloadFinished(false,(String)msg.obj);
				progressDialog.dismiss();
				dismiss();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == downloadButton){
			String url = urlInput.getText().toString();
			if (url.length() != 0) {
				if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
					url = "http://" + url;
				}
				progressDialog = ProgressDialog.show(
						context, "", resources.getString(R.string.v1017));
				// Each click builds a new downloader that posts its result to handler.
				downloader = new UrlDownloader(url, saveDir, handler);
				downloader.start();
			}
		}
	}

	@Override
	protected void onStop()  {
		// progressDialog stays null until a download starts, so closing the dialog before that
		// throws here; the exception is caught and only logged.
		try {
			progressDialog.dismiss();
		} catch(NullPointerException e)  {
			Log.w("iBunko", "it's already dismissed !");
		}
	}
}
