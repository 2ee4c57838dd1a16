/*
 * Opens a TCP socket to a fixed host and port, then exchanges newline-terminated requests and
 * one-line replies. ConnectServer must run first: it sets the socket, writer and reader that
 * getResponse and disconnectServer share. It reports its outcome in a SparseArray, where key 0
 * holds "0" on success or "EX" on failure and key 1 holds a message.
 */
package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

public class TCPServer {

    private String SERVER_IP;
    private int SERVER_PORT;

    // used to send messages
    private DataOutputStream outToServer;

    // used to read messages from the server
    private BufferedReader mBufferIn;
    private Socket socket;

    public TCPServer(String ServerIP, int ServerPort){

        this.SERVER_IP = ServerIP;
        this.SERVER_PORT = ServerPort;

    }

    public SparseArray<String> ConnectServer() {

        SparseArray<String> Response = new SparseArray<>();
        Socket s;

        try {

            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            Log.e("TCP Client", "Connecting..." + SERVER_IP);

            s = new Socket(serverAddr, SERVER_PORT);
            // Each read blocks for at most 30 seconds, then throws; getResponse catches that and
            // returns an empty string.
            s.setSoTimeout(30000);

            this.socket = s;
            outToServer = new DataOutputStream(socket.getOutputStream());

            mBufferIn = new BufferedReader(new InputStreamReader(s.getInputStream()));

            Response.put(0, "0");
            Response.put(1, "Done.");

        } catch (Exception ex) {

            ex.fillInStackTrace();

            Response.put(0, "EX");
            Response.put(1, ex.getMessage());

        }

        return Response;
    }

    public void disconnectServer() {

        try {

            if (outToServer != null)
                outToServer.close();

            mBufferIn = null;

            if (socket != null && !socket.isClosed())
                socket.close();

        } catch (Exception ex) {

            ex.fillInStackTrace();

        }

    }

    public String getResponse(String request) {

        String QueryResp = "";

        try {

            // If ConnectServer never succeeded, socket is null and the exception is caught, so the
            // empty string is returned.
            if (!socket.isClosed()) {

                outToServer.writeBytes(request + "\n");

                if (mBufferIn != null) {

                    // readLine returns null when the server has closed its side, so callers can
                    // get null as well as "".
                    QueryResp = mBufferIn.readLine();

                }
            }

        } catch (Exception e) {

            Log.e("TCP", "S: Error", e);

        }

        return QueryResp;
    }

}
