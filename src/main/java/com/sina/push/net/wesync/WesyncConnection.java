/*
 * Builds a TLS connection in steps: it connects a plain socket under a timeout, wraps it in an
 * SSLSocket, runs the handshake, and then checks the host name with the platform's default
 * verifier. If any step fails, the plain socket is closed and the exception is rethrown. The
 * finished socket is stored under the object's lock, so shutdown, which uses the same lock, can
 * close it from another thread.
 */
package com.sina.push.net.wesync;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * A TLS socket to a Wesync host, trusting what the given trust managers accept. The socket can
 * be shut down from another thread.
 */
public class WesyncConnection {

    private final Context context;
    private final String host;
    private final int port;
    private final TrustManager[] trustManagers;
    private final int timeout;
    private Socket socket;

    public WesyncConnection(Context context, String host, int port, TrustManager[] trustManagers,
            int timeout) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.trustManagers = trustManagers;
        this.timeout = timeout;
    }

    public Socket createSocket() throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslContext.init(null, trustManagers, null);
        Socket plain = new Socket();
        try {
            // The same timeout bounds the connect and every later read on the socket.
            plain.connect(new InetSocketAddress(host, port), timeout);
            plain.setSoTimeout(timeout);
            // autoClose is true, so closing the TLS socket also closes the plain one beneath it.
            SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(plain, host, port, true);
            ssl.startHandshake();
            // The handshake checks the certificate chain but not the host name, so the name is
            // matched against the session's certificate here.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
                throw new SSLPeerUnverifiedException("Host name not verified: " + host);
            }
            // The socket is stored only after verification, so shutdown never sees one whose setup
            // is still under way.
            synchronized (this) {
                socket = ssl;
            }
            return ssl;
        } catch (Exception e) {
            try {
                plain.close();
            } catch (IOException ignored) {
                // already closed
            }
            throw e;
        }
    }

    public synchronized void shutdown() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            // Clearing the field makes a second shutdown do nothing.
            socket = null;
        }
    }
}
