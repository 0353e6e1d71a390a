package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mobile-ffmpeg's settings and results, whose real library is native. The stand-in
 * runs the machine's own ffmpeg and ffprobe programs, where they are installed (see FFmpeg).
 */
public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    static final int RETURN_CODE_FAILURE = 1;

    private static volatile String lastCommandOutput = "";

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput);
    }

    /** The program of that name on the PATH, or null. */
    static File findProgram(String name) {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File program = new File(dir, name);
                if (program.canExecute()) {
                    return program;
                }
            }
        }
        return null;
    }

    /**
     * Runs the program with the arguments of a command line (split at blanks; double quotes keep
     * blanks and are dropped), keeps its output as the last command output and returns its exit
     * code, or RETURN_CODE_FAILURE when the program is not installed or can't run.
     */
    static int run(String name, List<String> leading, String commandLine, ByteArrayOutputStream output) {
        File program = findProgram(name);
        if (program == null) {
            lastCommandOutput = name + " is not installed";
            return RETURN_CODE_FAILURE;
        }
        List<String> command = new ArrayList<>();
        command.add(program.getPath());
        command.addAll(leading);
        StringBuilder arg = null;
        boolean quoted = false;
        for (char c : commandLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (arg == null) {
                    arg = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (arg != null) {
                    command.add(arg.toString());
                    arg = null;
                }
            } else {
                if (arg == null) {
                    arg = new StringBuilder();
                }
                arg.append(c);
            }
        }
        if (arg != null) {
            command.add(arg.toString());
        }
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(output == null).start();
            process.getOutputStream().close();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            copy(process.getInputStream(), output != null ? output : log);
            if (output != null) {
                copy(process.getErrorStream(), log);
            }
            int code = process.waitFor();
            lastCommandOutput = log.toString();
            return code;
        } catch (IOException e) {
            lastCommandOutput = String.valueOf(e);
            return RETURN_CODE_FAILURE;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            lastCommandOutput = String.valueOf(e);
            return RETURN_CODE_CANCEL;
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
