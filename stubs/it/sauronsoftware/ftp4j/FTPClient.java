/*
 * Stand-in for ftp4j's FTPClient (ftp4j is served by no registry here): only the members
 * that FtpTask calls, each handing the work to commons-net's FTPClient. Passive by default.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

public class FTPClient {

    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

    private boolean passive = true;

    /**
     * commons-net sends keep-alive NOOPs only during file transfers, unlike ftp4j, whose auto-noop
     * timeout also pings an idle connection.
     */
    public void setAutoNoopTimeout(long millis) {
        client.setControlKeepAliveTimeout(Duration.ofMillis(millis));
    }

    public void connect(String host, int port) throws IOException {
        client.connect(host, port);
    }

    public void login(String username, String password) throws IOException {
        check(client.login(username, password));
    }

    public void setType(int type) throws IOException {
        // Any type other than TYPE_BINARY gives ASCII here, while ftp4j's TYPE_AUTO chooses the
        // mode by file extension.
        check(client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IOException {
        check(client.changeWorkingDirectory(path));
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void noop() throws IOException {
        check(client.sendNoOp());
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            check(!sendQuitCommand || client.logout());
        } finally {
            client.disconnect();
        }
    }

    // stores the file under its own name in the current folder
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        if (passive) {
            client.enterLocalPassiveMode();
        } else {
            client.enterLocalActiveMode();
        }
        listener.started();
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = client.storeFileStream(file.getName());
            check(out != null);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
                listener.transferred(length);
            }
            out.close();
            check(client.completePendingCommand());
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        listener.completed();
    }

    private void check(boolean done) throws IOException {
        if (!done) {
            throw new IOException(client.getReplyString());
        }
    }
}
