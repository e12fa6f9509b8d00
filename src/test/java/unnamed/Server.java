package unnamed;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

// Starts the community stand-in (stubs/CommunityServer.java) on a free port of this machine
public final class Server {
    private static Process process;
    public static int port;

    public static String entryPoint() throws Exception {
        // The port is chosen once and kept, so the JAD setting and a later start use the same
        // port.
        if (port == 0) {
            // Port 0 lets the system pick a free port; the socket closes at once so the server
            // process can bind it.
            ServerSocket socket = new ServerSocket(0);
            port = socket.getLocalPort();
            socket.close();
        }
        return "UNITYENTRYPOINT: http://127.0.0.1:" + port + "/unity";
    }

    public static void start() throws Exception {
        entryPoint();
        process = new ProcessBuilder("java", "stubs/CommunityServer.java", Integer.toString(port), "stubs/songs")
                .directory(new File(System.getProperty("basedir", "."))).inheritIO().start();
        // Retries a connection until the process listens, for up to 30 s.
        Phone.waitFor("the community server", () -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 30000);
    }

    public static void stop() {
        if (process != null) {
            process.destroy();
        }
    }
}
