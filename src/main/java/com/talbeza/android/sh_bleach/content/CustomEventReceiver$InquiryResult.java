/*
 * Two-valued inquiry outcome, OK or NG, with a helper that turns a result into a boolean.
 */
package com.talbeza.android.sh_bleach.content;

public enum CustomEventReceiver$InquiryResult {

        RESULT_OK,              // 処理結果OK
        RESULT_NG,              // 処理結果NG

        ;

        /**
         * True only for RESULT_OK and false for RESULT_NG; a null argument throws
         * NullPointerException at the switch.
         */
        static boolean isOk(CustomEventReceiver$InquiryResult resultFlag) {

            boolean flag = false;
            switch (resultFlag) {

                case RESULT_OK:
                    flag = true;
                    break;

                default:
                    break;
            }
            return flag;
        }
    }
