package za.co.melsania.genesissystems.control.devices;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import za.co.melsania.genesissystems.control.exceptions.EscPosConnectionException;

/**
 * A network printer: a plain TCP socket to the printer's host and port (raw printing, usually
 * port 9100). The bytes written are the printer commands themselves.
 */
public class TcpConnection extends DeviceConnection {

    private final String address;
    private final int port;
    private final int timeout;
    private Socket socket = null;

    public TcpConnection(String address, int port) {
        this(address, port, 30);
    }

    /**
     * timeout is the connect timeout in seconds.
     */
    public TcpConnection(String address, int port, int timeout) {
        super();
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    @Override
    public boolean isConnected() {
        return this.socket != null && this.socket.isConnected() && super.isConnected();
    }

    @Override
    public TcpConnection connect() throws EscPosConnectionException {
        if (this.isConnected()) {
            return this;
        }
        try {
            this.socket = new Socket();
            this.socket.connect(new InetSocketAddress(this.address, this.port), this.timeout * 1000);
            this.outputStream = this.socket.getOutputStream();
            this.data = new byte[0];
        } catch (IOException | IllegalArgumentException e) {
            e.fillInStackTrace();
            this.disconnect();
            throw new EscPosConnectionException("Unable to connect to the printer " + this.address + ":" + this.port + ".");
        }
        return this;
    }

    @Override
    public TcpConnection disconnect() {
        this.data = new byte[0];
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }
            this.outputStream = null;
        }
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }
            this.socket = null;
        }
        return this;
    }
}
