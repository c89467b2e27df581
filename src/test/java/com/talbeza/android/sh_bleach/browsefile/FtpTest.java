package com.talbeza.android.sh_bleach.browsefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.start.Launcher;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The FTP server of the file browser: started from its screen, a desktop FTP client (Apache Commons Net) on this
 * machine logs in with the password the screen shows (no other), lists the shared storage, fetches a file, makes a
 * folder, puts a file that the browser then lists, and deletes one; a folder or file that isn't there is refused.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FtpTest {

    @Test
    public void servesTheStorageToAnFtpClient() throws Exception {
        Launcher launcher = new Launcher();
        launcher.startAgreed();
        launcher.tap(launcher.find("フォルダ"));
        launcher.pass(1);
        File storage = Environment.getExternalStorageDirectory();
        byte[] notes = "notes of my own\n".getBytes(StandardCharsets.UTF_8);
        // The file is written to a fresh temp folder and pushed under "sample". Both the FTP fetch
        // of sample/notes.txt and the direct read from storage/sample/notes.txt compare against
        // these same bytes.
        launcher.push(Files.write(new File(Files.createTempDirectory("own").toFile(), "notes.txt").toPath(), notes).toFile(), "sample");

        launcher.tap(launcher.find("ftp_button"));
        launcher.pass(1);
        assertTrue(launcher.current() instanceof FtpServerActivity);
        int port;
        // Binding port 0 makes the OS choose a free port. The socket is closed at once so the FTP
        // server can bind that number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        EditText portField = launcher.current().findViewById(R.id.ftp_portnum);
        portField.setText(String.valueOf(port));
        launcher.tap(launcher.current().findViewById(R.id.ftp_tgbtn));
        launcher.pass(1);
        assertNotNull(launcher.find("Ftp server is successfully started"));
        // The view is found by its "Password: " text. The regex captures the word characters after
        // it, and group(1) is the password used for the login below.
        Matcher shown = Pattern.compile("Password: (\\w+)").matcher(((TextView) launcher.find("Password: ")).getText());
        assertTrue(shown.find());

        FTPClient ftp = new FTPClient();
        ftp.setControlEncoding("UTF-8");
        ftp.connect("127.0.0.1", port);
        // Nothing is served before a login, nor to a wrong password; the password the screen shows logs in.
        assertEquals(530, ftp.sendCommand("LIST"));
        assertFalse(ftp.login("user", "password"));
        assertTrue(ftp.login("user", shown.group(1)));
        // Passive mode makes the client open each data connection. The raw STOR without it further
        // down shows the server refuses such a transfer.
        ftp.enterLocalPassiveMode();
        assertTrue(ftp.setFileType(FTP.BINARY_FILE_TYPE));
        assertEquals("/", ftp.printWorkingDirectory());
        List<String> names = new ArrayList<>();
        for (FTPFile file : ftp.listFiles()) {
            // A slash is appended to directories so folders can be told from files, as in the
            // browser's own "data/" rows.
            names.add(file.getName() + (file.isDirectory() ? "/" : ""));
        }
        assertTrue(names.toString(), names.contains("aozora/") && names.contains("data/") && names.contains("sample/"));

        assertTrue(ftp.changeWorkingDirectory("sample"));
        assertEquals("/sample", ftp.printWorkingDirectory());
        ByteArrayOutputStream fetched = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("notes.txt", fetched));
        assertArrayEquals(notes, fetched.toByteArray());
        assertFalse(ftp.retrieveFile("missing.txt", new ByteArrayOutputStream()));
        assertFalse(ftp.changeWorkingDirectory("/nothing"));
        // From /sample, "../.." would climb above the served root, and the server refuses it.
        assertFalse(ftp.changeWorkingDirectory("../.."));

        assertTrue(ftp.changeToParentDirectory());
        // After changeToParentDirectory the paths are relative to "/", so these go to
        // storage/data.
        assertTrue(ftp.makeDirectory("data/up"));
        assertTrue(ftp.storeFile("data/up.txt", new ByteArrayInputStream("put by FTP\n".getBytes(StandardCharsets.UTF_8))));
        // sample still holds only notes.txt, so the folder and file made above landed in data and
        // not in the current folder.
        assertArrayEquals(new String[] {"notes.txt"}, ftp.listNames("sample"));
        // A put without passive mode first (an active-mode client's): refused, the file kept.
        assertEquals(425, ftp.sendCommand("STOR", "sample/notes.txt"));
        assertArrayEquals(notes, Files.readAllBytes(new File(storage, "sample/notes.txt").toPath()));
        assertTrue(ftp.deleteFile("sample/notes.txt"));
        assertFalse(new File(storage, "sample/notes.txt").exists());
        ftp.logout();
        ftp.disconnect();
        launcher.pass(1);

        // Turning the server off ends every client's session, an earlier one's too; a port that isn't a number fails.
        Socket first = new Socket("127.0.0.1", port);
        Socket second = new Socket("127.0.0.1", port);
        List<BufferedReader> sessions = new ArrayList<>();
        for (Socket client : new Socket[] {first, second}) {
            // The 10-second read timeout makes a session that never ends fail the test instead of
            // hanging it. Each session must first read the 220 greeting.
            client.setSoTimeout(10000);
            sessions.add(new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)));
            assertTrue(sessions.get(sessions.size() - 1).readLine().startsWith("220"));
        }
        ToggleButton toggle = launcher.current().findViewById(R.id.ftp_tgbtn);
        launcher.tap(toggle);
        launcher.pass(1);
        // readLine returning null means the server closed the connection, and this holds for both
        // sockets.
        assertNull(sessions.get(0).readLine());
        assertNull(sessions.get(1).readLine());
        // With the port field empty the start fails: the screen shows the failure text and the
        // toggle falls back to unchecked.
        portField.setText("");
        launcher.tap(toggle);
        launcher.pass(1);
        assertNotNull(launcher.find("Failed to start FTP Service"));
        assertFalse(toggle.isChecked());

        // Done returns to the browser, where data/ shows the folder and file made over FTP.
        launcher.tap(launcher.current().findViewById(R.id.ftp_btn_done));
        launcher.pass(1);
        launcher.tap(launcher.find("data/"));
        launcher.pass(1);
        assertNotNull(launcher.find("up/"));
        assertNotNull(launcher.find("up.txt"));
    }
}
