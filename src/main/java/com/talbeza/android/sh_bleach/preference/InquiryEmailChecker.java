/*
 * Checks an inquiry e-mail field. Null or empty text is rejected with the nothing-email message,
 * text without an at sign gets the not-valid message, and anything else is accepted.
 */
package com.talbeza.android.sh_bleach.preference;

import android.widget.TextView;
import com.talbeza.android.sh_bleach.R;

class InquiryEmailChecker extends InquiryContentsChecker {

    public InquiryEmailChecker(TextView textView) {
        this(textView.getText().toString());
    }

    private InquiryEmailChecker(String text) {
        super(text);
    }

    @Override
    protected final InquiryContentsChecker$Result validate(String text) {
        InquiryContentsChecker$Result validationResult = InquiryContentsChecker$Result.ERROR;
        // Example: "a@b" passes and "ab" fails; only the presence of @ is checked, so " @ " also
        // passes.
        if (text == null)
            errorMessageId = R.string.inquiry_form_content_error_nothing_email;
        else if (text.length() == 0)
            errorMessageId = R.string.inquiry_form_content_error_nothing_email;
        else if (!text.contains("@"))
            errorMessageId = R.string.inquiry_form_content_error_not_validate_email;
        else
            validationResult = InquiryContentsChecker$Result.OKAY;
        return validationResult;
    }
}
