package za.co.melsania.standalonetill.control;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;

/**
 * A file system over one SMB2/3 share (settings 60 to 64: host, user, password, domain and share
 * name), on the smbj client. StockViewActivity tests the connection with open()/close() and
 * writes the PFI price files to the share with createFile()/exists().
 */
public class Samba2FileSystem {

    private final String host;
    private final String domain;
    private final String username;
    private final String password;
    private final String shareName;

    private SMBClient client;
    private Connection connection;
    private Session session;
    private DiskShare share;

    public Samba2FileSystem(String host, String domain, String username, String password, String shareName) {
        this.host = host;
        this.domain = domain;
        this.username = username;
        this.password = password;
        this.shareName = shareName;
    }

    /**
     * Connects to the host, signs in with the user, password and domain and attaches the share.
     * Throws when any step fails, which the callers report as the connection test's error.
     */
    public void open() throws IOException {
        close();
        client = new SMBClient();
        try {
            connection = client.connect(host);
            AuthenticationContext auth = new AuthenticationContext(username,
                    (password == null ? "" : password).toCharArray(), domain);
            session = connection.authenticate(auth);
            share = (DiskShare) session.connectShare(shareName);
        } catch (IOException | RuntimeException ex) {
            close();
            throw ex;
        }
    }

    /**
     * Creates the file on the share, replacing one of the same name, and returns a stream that
     * writes into it; closing the stream closes the file on the share.
     */
    public OutputStream createFile(String path) throws IOException {
        if (share == null) {
            throw new IOException("Share " + shareName + " on " + host + " is not open");
        }
        final File file = share.openFile(path,
                EnumSet.of(AccessMask.GENERIC_WRITE),
                null,
                SMB2ShareAccess.ALL,
                SMB2CreateDisposition.FILE_OVERWRITE_IF,
                null);
        final OutputStream out = file.getOutputStream();
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }

            @Override
            public void close() throws IOException {
                try {
                    out.close();
                } finally {
                    file.close();
                }
            }
        };
    }

    /**
     * True when the file is on the open share.
     */
    public boolean exists(String path) {
        if (share == null) {
            return false;
        }
        return share.fileExists(path);
    }

    /**
     * Detaches the share and closes the session, the connection and the client; safe to call
     * when nothing is open.
     */
    public void close() {
        try { if (share != null) share.close(); } catch (Exception ex) { ex.fillInStackTrace(); }
        try { if (session != null) session.close(); } catch (Exception ex) { ex.fillInStackTrace(); }
        try { if (connection != null) connection.close(); } catch (Exception ex) { ex.fillInStackTrace(); }
        try { if (client != null) client.close(); } catch (Exception ex) { ex.fillInStackTrace(); }
        share = null;
        session = null;
        connection = null;
        client = null;
    }
}
