/*
 * Lets the host activity give the receiver back an inquiry result.
 */
package com.talbeza.android.sh_bleach.content;

public interface CustomEventReceiver$CustomEventInterface {

    CustomEventReceiver$InquiryResult getResult();
}
