/*
 * Screen for starting and stopping the FTP server. The toggle creates an FtpServer from the port
 * field and logs its password, and the server's status messages come back through handler, which
 * logs them, shows the address and tracks running. Turning the toggle off, the close button and
 * onStop all go through stopServer, which closes the client sockets and the listening socket and
 * asks the server thread to end. Type 1 locks the port field, and types 2 and 4 unlock it; type 4
 * also unchecks the toggle.
 */
package com.talbeza.android.sh_bleach.browsefile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talbeza.android.sh_bleach.R;

import java.io.IOException;
import java.net.Socket;

/**
 * FTPサーバー画面
 */
public class FtpServerActivity extends Activity implements View.OnClickListener {

    ToggleButton toggleButton;
    EditText portInput;
    TextView ipText;
    
    /**
     * Null until the toggle starts a server; stopServer clears it only once the thread has ended.
     */
    FtpServer server;
    private TextView logView;
    private ScrollView logScroll;
    private Button closeButton;

    /**
     * Set by status 1 and cleared by status 2 and 4; the close button and onStop call stopServer
     * only while it is true.
     */
    boolean running;

    /**
     * 受信ハンドラ
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                // FtpServer sends type 1 before each wait for a client, so this line is logged
                // again after every connection.
                case 1:
                    appendLog("Ftp server is successfully started");
                    ipText.setText(FtpServer.getLocalIpAddress());
                    portInput.setEnabled(false);
                    running = true;
                    break;

                case 2:
                    // Sent by stopServer itself, before the server thread has ended.
                    ipText.setText("0.0.0.0");
                    appendLog("Ftp server is successfully terminated");
                    portInput.setEnabled(true);
                    running = false;
                    break;

                case 3:
                    appendLog((String)msg.obj);
                    break;

                // A start failure; the toggle is reset so it can be pressed again.
                case 4:
                    appendLog((String)msg.obj);

                    toggleButton.setChecked(false);
                    portInput.setEnabled(true);
                    running = false;
                    break;
            }
        }
    };

    /**
     * サーバー停止
     * */
    private void stopServer() {
        // Requires server to be non-null. The clients' sockets are closed, which ends their
        // connections, then the server socket to unblock accept(). The joins wait only 5 ms, and
        // references are cleared only if the thread has ended.
        try {
            FtpServer.sendStatus(3, "Disconnecting client conection");
            // Iterating a synchronized list requires holding its lock, so an accept that adds a
            // socket cannot disturb the loop.
            synchronized (server.clients) {
                for (Socket client : server.clients) {
                    try {
                        client.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (server.connection != null) {
                server.connection.join(5);
                if (!server.connection.isAlive()) {
                    server.connection = null;
                }
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        try {
            if (server.serverSocket != null) {
                server.serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The static sendStatus posts to the handler of the most recently created server.
        server.sendStatus(2, null);

        // Set after the socket is closed; run also ends on its own when accept throws on the
        // closed socket.
        server.stopRequested = true;
        try {
            appendLog("Terminating Ftp server...");
            server.join(5);
        } catch (InterruptedException ie) {
        }

        if (!server.isAlive()) {
            server = null;
        }
    }

    /**
     * ログ表示
     * */
    final void appendLog(String message){
        // getLineCount counts displayed lines, so wrapped text counts more than once; past 100 the
        // whole log is cleared before the new line is appended.
        if (logView.getLineCount() > 100){
            logView.setText("");
        }
        logView.append(message + "\n");
        logScroll.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * ボタンイベントハンドラ
     * */
    @Override
    public void onClick(View v) {
        // isChecked already shows the new state when the click arrives, so checked means start.
        if(v == toggleButton){
            if(toggleButton.isChecked()){
                appendLog("Starting Ftp server...");
                server = new FtpServer(portInput.getText().toString(), handler);
                appendLog("Password: " + server.password);
                server.start();
            }
            else if(server != null){
                stopServer();
            }
        }
        // Closing stops the server only while running is true, then finishes the activity.
        if(v == closeButton){
            if(running){
                running = false;
                stopServer();
            }
            finish();
        }
    }

    /**
     * Activityライフサイクル生成時イベント
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ftp_server);

        toggleButton = (ToggleButton)findViewById(R.id.ftp_tgbtn);
        toggleButton.setOnClickListener(this);
        portInput = (EditText)findViewById(R.id.ftp_portnum);
        portInput.setOnClickListener(this);
        // FtpServer parses this text as the port when the toggle starts it.
        portInput.setText("2200");
        ipText = (TextView)findViewById(R.id.ip_text);
        logView = (TextView)findViewById(R.id.logView);
        logScroll = (ScrollView)findViewById(R.id.logScroll);
        closeButton = (Button)findViewById(R.id.ftp_btn_done);
        closeButton.setOnClickListener(this);
        
        running = false;
    }

    /**
     * Activityライフサイクル停止時イベント
     * */
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops a running server.
        if(running){
            running = false;
            stopServer();
        }
    }


}
