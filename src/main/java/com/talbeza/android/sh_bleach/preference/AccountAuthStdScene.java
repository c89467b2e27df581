/*
 * Static helpers shared by the scenes. showError and showMessage display a dialog whose closing
 * either keeps or finishes the activity, depending on the behavior passed in. createUserSession
 * queues an authentication request with the activity's account manager and reports success to a
 * listener; failures go to showError. showError sends error -103 straight to ForceSignIn instead.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;

public class AccountAuthStdScene {

  /**
   * Prefix for the scenes' log and exception texts.
   */
  protected static String logTag = "AccountAuthStdScene :";

  protected static void showError(final AccountAuthActivity activity, int errorCode,
      final AccountAuthStdScene$DialogResultBehavior behavior) {
    // With a null activity, nothing is shown.
    if (activity == null) {
      return;
    }
    // In both listeners, cancelling behaves like confirming.
    activity.showErrorDialog(errorCode, errorCode == -103 ? // エラー -103 の場合はログイン画面へ直接遷移する
        new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {

          // ログイン画面へ遷移する動作を共通化しています。
          @Override
          public final void onConfirm() {
            activity.dispatchToSceneController(AccountAuthStdScene$ForceSignIn.class,
                AccountAuthStdScene$ForceSignIn$BegginingMsgType.SIGNIN_DIRECTLY);
          }

          @Override
          public final void onCancel() {
            this.onConfirm();
          }
      } : new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {

          // メッセージダイアログが閉じられた際の動作を共通化しています。
          @Override
          public final void onConfirm() {
            // With STAY_ACTIVITY, closing the dialog has no further effect.
            if (behavior == AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY) {
              activity.finish();
            }
          }

          @Override
          public final void onCancel() {
            onConfirm();
          }
      });
  }

  /**
   * A null listener is allowed. On success only the listener runs, and the progress dialog is left
   * for it to dismiss. On failure the progress dialog is dismissed and the error is shown with
   * behavior.
   */
  protected static void createUserSession(final AccountAuthActivity activity,
      final String accountId, final String password,
      final AccountAuthStdScene$UserSessionCreateSuccededListener listener,
      final AccountAuthStdScene$DialogResultBehavior behavior) {
    final MGAccountManager accountManager = activity.accountManager;
    accountManager.enqueueAuthRequest(accountId, password, new MGAccountManager$AccountManagerAuthListener() {

        @Override
        public final void onAuthResult(boolean isCache, int errorCode, String did) {
          switch (errorCode) {
          case -110:
          case 0:
            if (listener != null) {
              // The listener gets the original arguments; isCache and did from the callback are
              // not passed on.
              listener.onSessionCreated(accountId, password);
            }
            break;
          case -9:
            // 無限ループになる可能性があります。
            accountManager.enqueueAuthRequest(accountId, password, this);
            break;
          default:
            activity.dismissProgressDialog();
            showError(activity, errorCode, behavior);
          }
        }

        @Override
        public final boolean onAuthError(int code, String msg) {
          return true;
        }
    });
  }

  protected static void showMessage(final AccountAuthActivity activity, int messageId,
      final AccountAuthStdScene$DialogResultBehavior behavior) {
    // With a null activity, nothing is shown.
    if (activity == null) {
      return;
    }
    activity.showMessageById(messageId,
        new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {

          @Override
          public final void onConfirm() {
            // With STAY_ACTIVITY, closing the message has no further effect; cancelling behaves
            // like confirming.
            if (behavior == AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY) {
              activity.finish();
            }
          }

          @Override
          public final void onCancel() {
            onConfirm();
          }
    });
  }
}
