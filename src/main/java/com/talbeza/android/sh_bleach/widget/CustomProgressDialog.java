/*
 * Provides a ProgressDialog-like AlertDialog whose progress bar exists only after onCreate.
 * Setters called earlier store their values in fields; onCreate inflates the layout chosen by
 * style, finds the bar, replays the stored values and only then calls AlertDialog.onCreate. In
 * horizontal style, messages go through AlertDialog.setMessage and each change sends an empty
 * message to a local Handler. In other styles, messages go to the layout's own TextView. Each
 * instance registers itself with MGDialogManager when constructed.
 */
package com.talbeza.android.sh_bleach.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

/**
 * android.app.ProgressDialogを模倣したカスタムダイアログ。
 * 生成時にMGDialogManagerへ登録する。
 */
@SuppressWarnings("deprecation")
public class CustomProgressDialog extends AlertDialog {
	/**
	 * ダイアログスタイルを指定するため
	 */
	public int style = 0;
    /**
     * Values stored before the bar exists; onCreate replays only those greater than zero.
     */
    public int progress;
    private int max, secondaryProgress;
    private Handler handler;
    private Drawable progressDrawable, indeterminateDrawable;
    
    /**
     * Increments requested before onCreate add up: calling incrementProgressBy(5) twice stores 10
     * for the replay.
     */
    private int progressIncrement, secondaryIncrement;
    public boolean indeterminate;
    private CharSequence pendingMessage;
    /**
     * True between onStart and onStop.
     */
    private boolean shown;
    /**
     * Null until onCreate inflates the layout; every setter checks it to decide between applying a
     * value and storing it.
     */
    public ProgressBar progressBar;
    private TextView messageView;
    
    /**
     * Only horizontal style creates the handler in onCreate, so this style check also keeps other
     * styles from using a null handler.
     */
    private void notifyHandler() {
        if(style == ProgressDialog.STYLE_HORIZONTAL) {
            handler.sendEmptyMessage(0);
        }
    }
    
    /**
     * ProgressDialog#setProgressを模倣
     */
    public final void setProgress(int value) {
        // Before onCreate, progressBar is null and the value is kept in progress for onCreate to
        // apply.
        if (progressBar != null) {
            progressBar.setProgress(value);
            notifyHandler();
        }
        else {
            progress = value;
        }
    }
    
    /**
     * ProgressDialog#setIndeterminateを模倣
     */
    public final void setIndeterminateMode(boolean value) {
        // The stored flag is always applied in onCreate, unlike the other values, which are
        // skipped when zero.
        if (progressBar != null) {
            progressBar.setIndeterminate(value);
        }
        else {
            indeterminate = value;
        }
    }
    
    /**
     * ProgressDialog#setMaxを模倣
     */
    public final void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            notifyHandler();
        }
        else {
            this.max = max;
        }
    }
    
    @Override
    protected void onCreate(Bundle icicle) {
        LayoutInflater inflater = LayoutInflater.from(super.getContext());
        // style must be set before the dialog is first created, because it is read only here to
        // pick the layout and where messages go.
        if(style == ProgressDialog.STYLE_HORIZONTAL) {
            // The handler is created before the replay below because the replayed setters call
            // notifyHandler.
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
            
            // This layout has no message view of its own, so messageView stays null and messages
            // use the AlertDialog's message area.
            View view = inflater.inflate(R.layout.alert_dialog_progress, null);
            progressBar = (ProgressBar)view.findViewById(R.id.progress);
            
            // setView has to run before the super.onCreate call at the end, since AlertDialog
            // builds its content from the view set at that point.
            setView(view);
        }
        else {
            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = (ProgressBar)view.findViewById(R.id.progress);
            messageView = (TextView)view.findViewById(R.id.message);
            setView(view);
        }

        // Max is replayed before progress. With setMax(200) and setProgress(150) stored, applying
        // progress first would clamp 150 to the bar's default max of 100.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (progressIncrement > 0) {
            incrementProgressBy(progressIncrement);
        }
        if (secondaryIncrement > 0) {
            incrementSecondaryProgressBy(secondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        
        setIndeterminateMode(indeterminate);
        notifyHandler();
        super.onCreate(icicle);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }
    
    public CustomProgressDialog(Context context) {
        super(context);
        // Registration happens in the constructor, so MGDialogManager knows every instance even if
        // it is never shown.
        MGDialogManager.registerDialog(this, context);
    }

    /**
     * ProgressDialog#incrementSecondaryProgressByを模倣
     */
    private void incrementSecondaryProgressBy(int increment) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(increment);
            notifyHandler();
        }
        else {
            secondaryIncrement += increment;
        }
    }
    
    private void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            notifyHandler();
        }
        else {
            this.secondaryProgress = secondaryProgress;
        }
    }
    
    private void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        }
        else {
            progressDrawable = d;
        }
    }
    
    private void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        }
        else {
            indeterminateDrawable = d;
        }
    }
    
    /**
     * ProgressDialog#incrementProgressByを模倣
     */
    private void incrementProgressBy(int increment) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(increment);
            notifyHandler();
        }
        else {
            progressIncrement += increment;
        }
    }
    
    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate the message is held in pendingMessage; after it, horizontal style uses
        // AlertDialog.setMessage and other styles write the inflated TextView.
        if (progressBar != null) {
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            }
            else {
                messageView.setText(message);
            }
        }
        else {
            pendingMessage = message;
        }
    }
}
