/*
 * Validates inquiry text once, in the constructor, and keeps the text only when the result is
 * OKAY.
 */
package com.talbeza.android.sh_bleach.preference;

abstract class InquiryContentsChecker {

    private String content;
    protected InquiryContentsChecker$Result result;
    /**
     * Set by validate on failure to the string resource id of the error message.
     */
    int errorMessageId;

    public InquiryContentsChecker(String text) {
        InquiryContentsChecker$Result validationResult = validate(text);
        result = validationResult;
        if (result == InquiryContentsChecker$Result.OKAY)
            this.content = text;
    }

    public final InquiryContentsChecker$Result getResult() {
    	return result;
	}

    protected abstract InquiryContentsChecker$Result validate(String text);

}
