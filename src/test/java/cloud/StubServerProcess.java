package cloud;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts stubs/server/StubServer.java once per JVM on 127.0.0.1:18080 (where surefire points cloud.server and
 * firmware.server), with a firmware folder and a bound-cameras file under target/, and keeps its stdout lines.
 */
public class StubServerProcess {
    public static final String FIRMWARE_VERSION = "48.1.2.131";
    /** Offered for device type 0. */
    public static final String FIRMWARE_FILE = "0_" + FIRMWARE_VERSION + ".bin";
    /** The account the server lists camera BOUND-000001-CLOUD for. */
    public static final String BOUND_ACCOUNT = "bound@example.com";

    private static final List<String> lines = new CopyOnWriteArrayList<>();
    private static Process process;

    public static synchronized void start() throws IOException {
        if (process != null) {
            return;
        }
        File firmwareDir = new File("target/stub-firmware");
        firmwareDir.mkdirs();
        Files.write(new File(firmwareDir, FIRMWARE_FILE).toPath(), new byte[50000]);
        File bound = new File("target/stub-bound-cameras.txt");
        Files.write(bound.toPath(), List.of(BOUND_ACCOUNT + "|BOUND-000001-CLOUD|Garage|guest|pass|word"));
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java",
                "18080", firmwareDir.getPath(), bound.getPath()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = out.readLine(); line == null || !line.contains("listening"); line = out.readLine()) {
            if (line == null) {
                throw new IOException("stub server did not start: " + lines);
            }
            lines.add(line);
        }
        Thread reader = new Thread(() -> out.lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
    }

    /** The last reset code the server printed for that account, or null. */
    public static String resetCode(String user) {
        String code = null;
        for (String line : lines) {
            if (line.startsWith("reset code " + user + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }
}
