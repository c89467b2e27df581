/*
 * Dialog for editing a custom pair of reading colours. A radio group picks which of colorInfo's
 * two colours the red, green and blue seek bars show, and OK stores the typed name as colorInfo's
 * label. Cancel only dismisses; OK with an empty name shows an error alert and keeps the dialog
 * open.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.sh_bleach.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class ReaderFontColorDlg extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * True while the first colour is the one loaded into the seek bars.
     */
    boolean  primaryChecked;
    SeekBar  redSeek;
    SeekBar  greenSeek;
    SeekBar  blueSeek;
    TextView redLabel;
    TextView greenLabel;
    TextView blueLabel;
    TextView  previewLabel;

    BookColorInfo colorInfo;
    private BookColorInfo editingColorInfo;
    private Resources resources;
    private Button cancelButton;
    private Button okButton;
    private EditText nameEdit;
    private Context context;

    protected ReaderFontColorDlg(Context context) {
        // The other fields used by the listeners must be set before any listener runs.
        super(context);
        this.context = context;
        this.resources = context.getResources();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // Other radio groups that share this listener are ignored.
        if (group.getId() != R.id.colorRadioGroup)   return;
        switch (id) {
            case R.id.radioPrimary:
                this.primaryChecked = true;
                redSeek.setProgress(colorInfo.firstColor.red);
                greenSeek.setProgress(colorInfo.firstColor.green);
                blueSeek.setProgress(colorInfo.firstColor.blue);
                break;
            case R.id.radioSecondary:
                this.primaryChecked = false;
                redSeek.setProgress(colorInfo.secondColor.red);
                greenSeek.setProgress(colorInfo.secondColor.green);
                blueSeek.setProgress(colorInfo.secondColor.blue);
                break;
        }
    }

    @Override
    public void onClick(View view){
        // Both checks run; a view can match at most one of the buttons.
        if (view == this.cancelButton)
            dismiss();
        if (view == this.okButton)
            if (this.nameEdit.getText().toString().length() == 0) {
                String error_message = resources.getString(R.string.custome_color_error);
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(error_message)
                        .setPositiveButton(resources.getString(R.string.ok),new DialogInterface.OnClickListener() {
                                // OK only closes the alert, leaving the colour dialog open so the
                                // name can be entered.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                        })
                        .show();
            }else{
                // The name goes to colorInfo, the object the radio handler also reads.
                this.colorInfo.label = this.nameEdit.getText().toString();
                this.editingColorInfo.label.compareTo(resources.getString(R.string.custome_color));
                this.dismiss();
            }
    }

}
