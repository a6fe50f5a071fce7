/*
 * Runs an interactive session inside one Robolectric test. It starts the app's launcher through
 * AppHost, then applies each line read from stdin to the host and prints the host's description
 * after every command. The session ends on quit, at the end of input, or once the app has no
 * activity left.
 */
package com.zendavel.qmediatv;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Not a test (no *Test name): the body of the start. Commands come from stdin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.TV)
public class LauncherSession {
    private static final String HELP = "commands: key NAME (DPAD_UP|DPAD_DOWN|DPAD_LEFT|DPAD_RIGHT|DPAD_CENTER|BACK|MEDIA_...),"
            + " type TEXT, submit, wait SECONDS, shot FILE.png, allow | deny (a permission request), example,"
            + " jobs (run the scheduled jobs), programs (the TV home screen's channels), open ID (a program), quit";

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.startLauncher();
        System.out.println(host.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 2 keeps the rest of the line whole, so "type hello world" passes "hello
            // world"; a command without an argument gets "".
            String[] cmd = line.trim().split("\\s+", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            try {
                switch (cmd[0]) {
                    // A blank line also skips the state print below.
                    case "":
                        continue;
                    case "quit":
                        return;
                    case "key":
                        host.key(arg);
                        break;
                    case "type":
                        host.type(arg);
                        break;
                    case "submit":
                        host.submit();
                        break;
                    case "allow":
                    case "deny":
                        host.answerPermissions(cmd[0].equals("allow"));
                        break;
                    case "example":
                        host.startOwn(com.lanmetro.base.ui.ControlsExample.class);
                        break;
                    case "jobs":
                        System.out.println("ran " + host.runJobs());
                        break;
                    case "programs":
                        System.out.print(host.tvHome());
                        break;
                    case "open":
                        host.openProgram(Long.parseLong(arg));
                        break;
                    case "wait":
                        // Converts seconds to milliseconds: "wait 1.5" waits 1500 ms.
                        host.waitReal((long) (Double.parseDouble(arg) * 1000));
                        break;
                    case "shot":
                        System.out.println("wrote " + host.shot(new File(arg)).getAbsolutePath());
                        break;
                    default:
                        // An unknown command prints the list of commands.
                        System.out.println(HELP);
                }
            } catch (RuntimeException e) {
                // A failing command, such as "open x" with its NumberFormatException, is reported
                // and the session goes on.
                System.out.println("error: " + e);
            }
            // Checked after every command, so a command that closes the last activity ends the
            // session.
            if (!host.hasActivity()) {
                System.out.println("app finished");
                return;
            }
            System.out.println(host.describe());
        }
    }
}
