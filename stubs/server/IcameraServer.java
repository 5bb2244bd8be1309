// Stands in for the app's server (the address of the server_host and server_port strings), which
// can't be had: one request line per connection, one reply line "<code>" or "<code>:<value>",
// every answer from the state kept here in memory.
// Run: main [port (8890) [newest version code (0) [stream URL of the cameras [switch flags (11111111111)]]]]
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IcameraServer implements Runnable {
    public final ServerSocket socket;
    private final int newestVersion;
    private final String streamUrl;
    /** which switches the app may turn on, one '0' or '1' each */
    public String flags = "11111111111";
    private final SecureRandom random = new SecureRandom();
    /** phone -> last check code issued to it */
    private final Map<String, String> codes = new HashMap<>();
    /** camera "stl:sts" -> phone it logged in under */
    private final Map<String, String> phones = new HashMap<>();
    /** camera "stl:sts" -> nickname */
    private final Map<String, String> nicks = new HashMap<>();
    /** the event log lines, in the order they came */
    public final List<String> events = new ArrayList<>();

    public IcameraServer(int port, int newestVersion, String streamUrl) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.newestVersion = newestVersion;
        this.streamUrl = streamUrl;
    }

    public static void main(String[] args) throws IOException {
        IcameraServer server = new IcameraServer(args.length > 0 ? Integer.parseInt(args[0]) : 8890,
                args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? args[2] : "rtmp://localhost:1935/live/icamera");
        if (args.length > 3) server.flags = args[3];
        server.run();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (line != null) client.getOutputStream().write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the app gives up on its own
        }
    }

    /** A request is "<kind>:<key>=<value>,..."; the camera is named by its sincTimeLocal and sincTimeServer. */
    private synchronized String answer(String line) {
        int colon = line.indexOf(':');
        String kind = colon < 0 ? line : line.substring(0, colon);
        Map<String, String> p = new HashMap<>();
        for (String kv : line.substring(colon + 1).split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        String camera = p.get("sincTimeLocal") + ":" + p.get("sincTimeServer");
        switch (kind) {
            case "time":
                return "0:" + System.currentTimeMillis() + ":" + flags;
            case "ReqCheckCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("phoneNum"), code);
                System.out.println("SMS to " + p.get("phoneNum") + ": check code " + code);
                return "0";
            }
            case "Login":
                if (p.get("code") == null || !p.get("code").equals(codes.get(p.get("phoneNum")))) return "1";
                phones.put(camera, p.get("phoneNum"));
                return "0";
            case "NewNick":
                // the nick is the rest of the line, commas and all
                nicks.put(camera, line.substring(line.indexOf(",NewNick=") + 9));
                return "0";
            case "QueryCameras": {
                List<String> list = new ArrayList<>();
                for (Map.Entry<String, String> e : phones.entrySet()) {
                    if (e.getValue().equals(phones.get(camera))) {
                        list.add(e.getKey() + ":" + nicks.getOrDefault(e.getKey(), "camera" + e.getKey().split(":")[1]));
                    }
                }
                return list.isEmpty() ? "0" : "0:" + String.join("::", list);
            }
            case "lookAT":
                return phones.containsKey(p.get("stl") + ":" + p.get("sts")) ? "0:" + streamUrl : "0:-";
            case "updting":
                return Integer.parseInt(p.get("vson")) < newestVersion ? "0:1" : "0:0";
            default:
                // EventUploader's event log lines
                events.add(line);
                return "0";
        }
    }
}
