package com.talbeza.android.sh_bleach.browsefile;

/**
 * Started by FtpServer once per accepted socket; stopServer waits up to 5 ms for it to finish.
 */
public class FtpConnection extends Thread {
    FtpConnection() {
    }
}
