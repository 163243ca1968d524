package com.lanrato.riversdk.latency;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the system ping command and hands its output to a listener. Java, so that listeners may take
 * the output as String or String?.
 */
public class PingSession {

    private static final String TAG = "PingSession";

    public interface PingFinishListener {
        void OnNetPingFinished(String content);
    }

    private final PingFinishListener listener;
    private final int count;
    private final float interval;

    public PingSession(PingFinishListener listener, int count) {
        this(listener, count, 1f);
    }

    public PingSession(PingFinishListener listener, int count, float interval) {
        this.listener = listener;
        this.count = count;
        this.interval = interval;
    }

    /**
     * Pings host and blocks until the command ends.
     *
     * @param largePacket   sends 1024-byte packets instead of the default 56
     * @param keepRawOutput hands over the whole output; otherwise only the summary lines
     */
    public void ping(String host, boolean largePacket, boolean keepRawOutput) {
        if (host == null || host.isEmpty()) {
            listener.OnNetPingFinished("ping: no host");
            return;
        }
        // Resolved here so the tool gets the address the SDK's own lookups see.
        String address;
        try {
            address = InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            listener.OnNetPingFinished("ping: unknown host " + host);
            return;
        }
        List<String> command = new ArrayList<>();
        command.add("ping");
        command.add("-c");
        command.add(String.valueOf(count));
        command.add("-i");
        command.add(String.format(Locale.US, "%.1f", interval));
        if (largePacket) {
            command.add("-s");
            command.add("1024");
        }
        command.add(address);
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (keepRawOutput || isSummaryLine(line)) {
                        output.append(line).append('\n');
                    }
                }
            }
            process.waitFor();
        } catch (Exception e) {
            LogHelper.e(TAG, "ping " + host + " failed:" + e.getMessage());
            output.append("ping: ").append(e.getMessage()).append('\n');
        }
        listener.OnNetPingFinished(output.toString());
    }

    private static boolean isSummaryLine(String line) {
        return line.contains("packets transmitted") || line.contains("min/avg/max") || line.startsWith("ping:");
    }
}
