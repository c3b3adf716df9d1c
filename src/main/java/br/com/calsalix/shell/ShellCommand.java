package br.com.calsalix.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs commands in a shell process (su for root). Every output line, stdout and stderr, comes
 * back; a shell that cannot start, or that ends with code 255, adds a line with "Process Error in
 * shell", which the tasks look for.
 */
public class ShellCommand {

    public static List<String> run(String shell, String[] commands) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            try (Writer input = new OutputStreamWriter(process.getOutputStream())) {
                for (String command : commands) {
                    input.write(command + "\n");
                }
                input.write("exit\n");
            }
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = output.readLine()) != null) {
                    lines.add(line);
                }
            }
            int code = process.waitFor();
            if (code == 255) {
                lines.add("Process Error in shell " + shell + ": exit " + code);
            }
        } catch (Exception e) {
            lines.add("Process Error in shell " + shell + ": " + e);
        }
        return lines;
    }

    /**
     * True when su runs commands as user 0.
     */
    public boolean isRootAvailable() {
        return run("su", new String[]{"id -u"}).contains("0");
    }
}
