/*
 * Checks that the name text is not empty, and sets errorMessageId for InquiryForm to show when it
 * is.
 */
package com.talbeza.android.sh_bleach.preference;

import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

class InquiryUserNameChecker extends InquiryContentsChecker {
    /**
     * Reads the view's current text once and hands the string to the private constructor.
     */
    public InquiryUserNameChecker(TextView view) {
        this((view.getText()).toString());
    }
    
    private InquiryUserNameChecker(String text) {
        super(text);
    }
    
    @Override
    protected final InquiryContentsChecker$Result validate(String text) {

        // Both null and zero length give the same error; a name made only of spaces passes as
        // OKAY.
        if (text == null) {
            errorMessageId = R.string.inquiry_form_content_error_nothing_name;
            return InquiryContentsChecker$Result.ERROR;
        } else if (text.length() == 0) {
            errorMessageId = R.string.inquiry_form_content_error_nothing_name;
            return InquiryContentsChecker$Result.ERROR;
        } 

        return InquiryContentsChecker$Result.OKAY;
    }

}
