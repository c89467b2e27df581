/*
 * Runs one FTP control session on its own thread. run reads command lines, splits each at the
 * first space into an upper-cased command and its argument, and passes them to execute, which
 * writes a numbered reply. Client paths are mapped through resolve and virtualPath, both measured
 * against the canonical root path. Data moves only through a passive listener opened by PASV and
 * consumed by the next LIST, NLST, RETR or STOR, so a client must send PASV before each transfer.
 * QUIT, end of input or an I/O error ends the session, and the socket and any passive listener are
 * then closed.
 */
package com.talbeza.android.sh_bleach.browsefile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Started by FtpServer once per accepted socket; stopServer closes the socket, which ends it.
 * Serves that client's FTP session over the folders under root (the shared storage): login,
 * SYST, PWD/CWD/CDUP, TYPE, passive data connections (PASV), LIST/NLST, RETR, STOR, DELE, MKD
 * and QUIT. Any user name is taken with the server's password, and nothing else before that login;
 * paths outside root are refused.
 */
public class FtpConnection extends Thread {
    private final Socket socket;
    private final File root;
    private final String password;
    /**
     * Gates every command but USER, PASS and QUIT; a wrong PASS sets it back to false, so a failed
     * retry also logs the session out.
     */
    private boolean loggedIn = false;
    /** The current folder, a path below root such as "/" or "/data". */
    private String cwd = "/";
    /**
     * At most one passive listener at a time: PASV closes any old one, and transfer closes it
     * after a single data connection.
     */
    private ServerSocket passive;
    /**
     * Created in run; reply writes through out, so execute may only be called after run has set
     * it.
     */
    private BufferedReader in;
    private Writer out;

    /**
     * rootPath is kept as given; resolve and virtualPath canonicalize it on each call.
     */
    FtpConnection(Socket socket, String rootPath, String password) {
        super();
        this.socket = socket;
        this.root = new File(rootPath);
        this.password = password;
    }

    @Override
    public void run() {
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            // Status type 3 is appended to the FTP screen's log through FtpServer.sendStatus.
            FtpServer.sendStatus(3, "Client connected: " + socket.getInetAddress().getHostAddress());
            reply(220, "FTP server ready");
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                // Example: "cwd /data" gives command "CWD" and argument "/data", and "PWD" alone
                // gives an empty argument. Only the command is upper-cased, so the argument keeps
                // its case.
                String command = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US);
                String argument = space < 0 ? "" : line.substring(space + 1);
                // PASS lines are kept out of the status log, so the password does not appear on
                // screen.
                if (!command.equals("PASS")) {
                    FtpServer.sendStatus(3, line);
                }
                if (!execute(command, argument)) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on QUIT, end of stream and errors alike, so neither the passive listener nor
            // the socket is left open after the session.
            closePassive();
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FtpServer.sendStatus(3, "Client disconnected");
        }
    }

    /** Answers one command; false once the session ends. */
    private boolean execute(String command, String argument) throws IOException {
        File file;
        // Before login, any other command gets 530 and the session continues.
        if (!loggedIn && !command.equals("USER") && !command.equals("PASS") && !command.equals("QUIT")) {
            reply(530, "Not logged in");
            return true;
        }
        switch (command) {
            case "USER":
                reply(331, "Password required");
                break;
            case "PASS":
                // Compared exactly, and the user name plays no part: the right PASS logs in with
                // any USER, or with no USER at all.
                loggedIn = password.equals(argument);
                reply(loggedIn ? 230 : 530, loggedIn ? "Logged in" : "Login incorrect");
                break;
            case "SYST":
                reply(215, "UNIX Type: L8");
                break;
            case "PWD":
                reply(257, "\"" + cwd + "\" is the current directory");
                break;
            // CDUP is CWD with "..", so from "/data" it goes to "/"; at "/" the parent lies
            // outside root, resolve returns null, and the reply is 550.
            case "CDUP":
                argument = "..";
                // fall through
            case "CWD":
                // cwd is stored in canonical form, so "a/../b" becomes "/b".
                file = resolve(argument);
                if (file != null && file.isDirectory()) {
                    cwd = virtualPath(file);
                    reply(250, "Directory changed to " + cwd);
                } else {
                    reply(550, "No such directory");
                }
                break;
            // TYPE is only acknowledged; files and listings are always sent as raw bytes.
            case "TYPE":
                reply(200, "Type set to " + argument);
                break;
            case "PASV":
                closePassive();
                // Backlog 1, a free port chosen by the system, bound to the address the control
                // connection arrived on. The reply gives four address bytes, made 0 to 255 by &
                // 0xff, then the port as high and low byte: port 50000 gives 195,80, since
                // 195*256+80 = 50000.
                passive = new ServerSocket(0, 1, socket.getLocalAddress());
                byte[] address = socket.getLocalAddress().getAddress();
                int port = passive.getLocalPort();
                reply(227, String.format(Locale.US, "Entering Passive Mode (%d,%d,%d,%d,%d,%d)", address[0] & 0xff,
                        address[1] & 0xff, address[2] & 0xff, address[3] & 0xff, port >> 8, port & 0xff));
                break;
            case "LIST":
            case "NLST":
                // An argument starting with "-", such as "-la", is taken as options and lists the
                // current folder; a plain file lists as a single line.
                file = resolve(argument.startsWith("-") ? "" : argument);
                if (file == null || !file.exists()) {
                    reply(550, "No such file or directory");
                    break;
                }
                // listFiles can return null for an unreadable folder; the listing is then empty
                // but still sent.
                File[] files = file.isDirectory() ? file.listFiles() : new File[] {file};
                StringBuilder listing = new StringBuilder();
                for (File entry : files == null ? new File[0] : files) {
                    listing.append(command.equals("NLST") ? entry.getName() : listLine(entry)).append("\r\n");
                }
                // The whole listing is built in memory and sent as UTF-8 bytes.
                transfer(listing.toString().getBytes(StandardCharsets.UTF_8), null, null);
                break;
            case "RETR":
                file = resolve(argument);
                if (file == null || !file.isFile()) {
                    reply(550, "No such file");
                    break;
                }
                // The file stream is closed after transfer, even if transfer throws.
                try (InputStream data = new FileInputStream(file)) {
                    transfer(null, data, null);
                }
                break;
            case "STOR":
                file = resolve(argument);
                if (file == null || file.isDirectory()) {
                    reply(550, "Cannot store " + argument);
                    break;
                }
                // PASV is checked before FileOutputStream opens the file, because opening it
                // creates or truncates the file, and transfer would only refuse afterwards.
                if (passive == null) {
                    reply(425, "Use PASV first");
                    break;
                }
                try (OutputStream data = new FileOutputStream(file)) {
                    transfer(null, null, data);
                }
                break;
            case "DELE":
                file = resolve(argument);
                // Only regular files are deleted; a folder gets 550.
                if (file != null && file.isFile() && file.delete()) {
                    reply(250, "Deleted " + argument);
                } else {
                    reply(550, "Cannot delete " + argument);
                }
                break;
            case "MKD":
                file = resolve(argument);
                // mkdir creates one level only; a missing parent or an existing name gives 550.
                if (file != null && file.mkdir()) {
                    reply(257, "\"" + virtualPath(file) + "\" created");
                } else {
                    reply(550, "Cannot create " + argument);
                }
                break;
            case "QUIT":
                reply(221, "Goodbye");
                // Returning false ends run's read loop.
                return false;
            default:
                reply(502, "Command not implemented");
                break;
        }
        return true;
    }

    /**
     * Sends bytes or a stream to the client, or receives into a stream, over the passive data
     * connection the client opens.
     */
    private void transfer(byte[] bytes, InputStream from, OutputStream to) throws IOException {
        // Exactly one input is used: a target stream means receive, a source stream means send,
        // and otherwise the bytes are sent. accept blocks until the client connects, with no
        // timeout, and the listener is closed after that single connection whether or not the copy
        // worked.
        if (passive == null) {
            reply(425, "Use PASV first");
            return;
        }
        reply(150, "Opening data connection");
        try (Socket data = passive.accept()) {
            if (to != null) {
                copy(data.getInputStream(), to);
            } else if (from != null) {
                copy(from, data.getOutputStream());
            } else {
                data.getOutputStream().write(bytes);
            }
        } finally {
            closePassive();
        }
        // 226 is sent only when the copy returned normally; an I/O error propagates to run and
        // ends the session.
        reply(226, "Transfer complete");
    }

    private static void copy(InputStream from, OutputStream to) throws IOException {
        // Reads in 8 KiB chunks until end of stream; for STOR, the end comes when the client
        // closes the data connection.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = from.read(buffer)) != -1) {
            to.write(buffer, 0, count);
        }
        to.flush();
    }

    /** A line as "ls -l" prints it, which FTP clients read. */
    private static String listLine(File file) {
        // Example: a 1234-byte file gives "-rw-r--r-- 1 ftp ftp 1234 " followed by its time as
        // "MMM dd HH:mm", a space and its name. Folders show size 0, and both kinds get fixed
        // permissions.
        String date = new SimpleDateFormat("MMM dd HH:mm", Locale.US).format(new Date(file.lastModified()));
        return String.format(Locale.US, "%s 1 ftp ftp %d %s %s", file.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--",
                file.isDirectory() ? 0 : file.length(), date, file.getName());
    }

    /** The file a client path names, from the current folder or from root; null outside root. */
    private File resolve(String path) throws IOException {
        // A leading "/" is resolved from root and anything else from cwd. Canonicalizing folds
        // ".", ".." and symbolic links, and the result is kept only if it equals root or starts
        // with root plus a separator, so with root "/sd", "/sdcard/x" is refused; from cwd
        // "/data", "../.." also gives null.
        File base = path.startsWith("/") ? root : new File(root, cwd);
        File file = new File(base, path).getCanonicalFile();
        String rootPath = root.getCanonicalPath();
        return file.getPath().equals(rootPath) || file.getPath().startsWith(rootPath + File.separator) ? file : null;
    }

    /** The client's path of a file under root: "/" for root itself. */
    private String virtualPath(File file) throws IOException {
        // Cuts off the canonical root prefix: with root "/sd", "/sd/data" gives "/data" and "/sd"
        // gives "/". The file must lie under root, which resolve ensures.
        String path = file.getCanonicalPath().substring(root.getCanonicalPath().length());
        return path.length() == 0 ? "/" : path;
    }

    private void closePassive() {
        // Does nothing when no listener is open; the field is cleared so that transfer then
        // answers 425.
        if (passive != null) {
            try {
                passive.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            passive = null;
        }
    }

    /**
     * Each reply ends in CRLF and is flushed at once, so the client sees it before the thread
     * blocks on the next read or accept.
     */
    private void reply(int code, String text) throws IOException {
        out.write(code + " " + text + "\r\n");
        out.flush();
    }
}
