/*
 * The four stages of sign-in and sign-out, stored in configuration by ordinal; fromOrdinal turns a
 * stored integer back into its constant.
 */
package com.talbeza.android.sh_bleach.preference;

public enum AccountAuthEventObserver$ProcessState
{
  STARTED_SIGNIN_PROCESS,
  FINISHED_SIGNIN_PROCESS,
  STARTED_SIGNOUT_PROCESS,
  FINISHED_SIGNOUT_PROCESS;

  // ordinal から対応する値を取得する
  protected static AccountAuthEventObserver$ProcessState fromOrdinal(int ordinal)
  {
    AccountAuthEventObserver$ProcessState[] states = values();
    int count = states.length;
    for (int index = 0; index < count; index++)
    {
      AccountAuthEventObserver$ProcessState state = states[index];
      if (state.ordinal() == ordinal)
        return state;
    }
    // Reached for any ordinal outside 0 to 3, such as a stored 4 or -1.
    throw new IllegalArgumentException("AccountAuthEventObserver#ProcessState:" + Integer.toString(ordinal) + "is illegal value.");
  }
}
