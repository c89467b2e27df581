/*
 * Accepts FTP clients on a background thread. run binds a listening socket on the given port,
 * reports status type 1 before each wait, and for each client records the socket in clients and
 * starts an FtpConnection rooted at external storage with this server's password. Status reaches
 * the screen through sendStatus, which posts to the Handler given to the most recent constructor
 * call. FtpServerActivity stops it by closing the sockets and setting stopRequested, which makes
 * accept throw and run return. Start failures are reported as status type 4.
 */
package com.talbeza.android.sh_bleach.browsefile;

import android.os.Handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.openintents.filemanager.util.FileUtils;

public class FtpServer extends Thread {
    /**
     * Static, so every instance shares the port set by the most recent constructor; -1 marks a
     * value that did not parse.
     */
    private static int port = 0;

    /**
     * Static and shared as well; while it is null, sendStatus drops messages.
     */
    private static Handler statusHandler = null;
    ServerSocket serverSocket;

    volatile boolean stopRequested = false;
    /**
     * Holds only the most recently started connection; earlier ones are reachable only through
     * their sockets in clients.
     */
    FtpConnection connection = null;
    /** The sockets of every client this server accepted; stopServer closes them. */
    final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    /** The password a client logs in with, new for each server; the screen shows it. */
    final String password = Long.toString(new SecureRandom().nextLong() >>> 24, 36);


    /**
     * コンストラクタ
     */
    FtpServer(String port, Handler handler){
        super();

        // A port that isn't a number is left out of range, so run() reports that the server
        // failed to start.
        try {
            this.port = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            this.port = -1;
        }
        statusHandler = handler;
    }

    /**
	 * サーバーへのアクセスのためのIPアドレスを取得
     */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback address in enumeration order, which may be an IPv6
        // address, or null if there is none or the enumeration throws.
        String ip = null;

        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex) {
            ip = null; // 取れなかった場合
        }
        return ip;
    }

    /**
	 * サーバーアクティビティに接続、ステータスを通知
	 */
    public static void sendStatus(int type, Object obj) {
        // type becomes the message's what, which FtpServerActivity's handler switches on; obj
        // carries the text.
        if (statusHandler != null) {
            statusHandler.obtainMessage(type, -1, -1, obj).sendToTarget();
        }
    }

    /**
	 * FTPサーバー実行
     */
    @Override
    public void run(){
        try {
            // 先にクライアントからの接続を待つようにソケットを作成
            serverSocket = new ServerSocket();
            // Address reuse must be set before bind to take effect; it lets a quick restart bind
            // the same port.
            serverSocket.setReuseAddress(true);
            // A port of -1 or above 65535 makes InetSocketAddress throw IllegalArgumentException,
            // caught below; port 0 would take any free port.
            serverSocket.bind(new InetSocketAddress(port));

            // With no non-loopback address, the socket is closed and the start is reported as
            // failed.
            if (getLocalIpAddress() == null) {
                sendStatus(4, "Failed to start FTP Service!\nPlease, check your network connection");

                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
                stopRequested = true;
                return;
            }
        } catch (IOException | IllegalArgumentException e) {
            sendStatus(4, "Failed to start FTP Service!\nPlease, check your network connection");

            stopRequested = true;
            return;
        }
        while (!stopRequested) {
            if (serverSocket != null) {

                try {
                    sendStatus(1, null);
                    // Blocks until a client connects. Closing serverSocket from stopServer makes
                    // it throw, and the loop then ends.
                    Socket socket = serverSocket.accept();
                    // The socket is recorded before its connection thread starts, so stopServer
                    // can close it even if that thread has not run yet.
                    clients.add(socket);
                    connection = new FtpConnection(socket, FileUtils.getExternalStoragePath(), password);
                    connection.start();
                } catch (IOException e) {
                    // After a close, accept's exception ends the loop; other accept errors are
                    // logged and waiting resumes.
                    if (serverSocket.isClosed()) {
                        break;
                    }
                    e.printStackTrace();
                }
            }
        }
    }
}
