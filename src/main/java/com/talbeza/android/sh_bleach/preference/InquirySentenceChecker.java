/*
 * Checks that the inquiry message text is not empty, and sets errorMessageId for InquiryForm to
 * show when it is.
 */
package com.talbeza.android.sh_bleach.preference;

import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

class InquirySentenceChecker extends InquiryContentsChecker {
    
    /**
     * Reads the view's current text once and hands the string to the private constructor.
     */
    public InquirySentenceChecker(TextView view) {
        this((view.getText()).toString());
    }
    
    private InquirySentenceChecker(String text) {
        super(text);
    }

    
    @Override
    protected final InquiryContentsChecker$Result validate(String text) {

        // Both null and zero length give the same error; whitespace-only text passes as OKAY.
        if (text == null) {
            errorMessageId = R.string.inquiry_form_content_error_nothing_sentence;
            return InquiryContentsChecker$Result.ERROR;
        } else if (text.length() == 0) {
            errorMessageId = R.string.inquiry_form_content_error_nothing_sentence;
            return InquiryContentsChecker$Result.ERROR;
        } 
        
        return InquiryContentsChecker$Result.OKAY;
    }
}
