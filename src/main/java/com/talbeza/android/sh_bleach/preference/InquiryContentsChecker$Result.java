/*
 * Outcome of validating one inquiry form field: accepted or rejected.
 */
package com.talbeza.android.sh_bleach.preference;

public enum InquiryContentsChecker$Result
{
  OKAY,
  ERROR
}
