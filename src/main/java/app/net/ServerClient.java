/*
 * Each call opens a new socket to the host and port taken from string resources, writes one UTF-8
 * line, reads one line back and closes the socket. The same timeout bounds both the connect and
 * the read.
 */
package app.net;

import callback.ResultCallback;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 与服务器通信: 每个请求一次连接, 发送一行请求, 读取一行应答 "<code>" 或 "<code>:<value>"
 */
public final class ServerClient {
    /**
     * Returns the reply's code, or -1 on any failure or when no reply comes in time. result may be
     * null, then the wait is 3 seconds and the value is dropped.
     */
    public static int sendRequest(String request, ResultCallback result) {
        int timeout = (result == null ? 3 : result.seconds) * 1000;
        // The value is cleared first, so a failed or code-only reply never leaves an earlier
        // request's value behind.
        if (result != null) result.value = null;
        try (Socket socket = new Socket()) {
            String host = MainApplication.instance.getString(R.string.server_host);
            int port = Integer.parseInt(MainApplication.instance.getString(R.string.server_port));
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            socket.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            int colon = reply.indexOf(':');
            // For "2:abc" the code is 2 and value becomes "abc"; for "0" the code is 0 and value
            // stays null. A closed stream gives a null line, which throws and so returns -1, and a
            // non-numeric code does the same.
            int code = Integer.parseInt(colon < 0 ? reply : reply.substring(0, colon));
            if (result != null && colon >= 0) result.value = reply.substring(colon + 1);
            return code;
        } catch (Exception e) {
            return -1;
        }
    }
}
