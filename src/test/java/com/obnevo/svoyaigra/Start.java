package com.obnevo.svoyaigra;

import org.junit.Test;

/** The start command: launches the game against the quiz-server stand-in and prints the screen. */
public class Start extends GameTestBase {
    @Test
    public void start() {
        launch();
        System.out.println("Server: " + server.getUrl());
        System.out.println("Screen:");
        // Null and empty texts are skipped, and line breaks print as " / " so each text stays on
        // one line.
        for (String text : texts(Game.scene))
            if (text != null && text.length() > 0)
                System.out.println("  " + text.replace("\n", " / "));
        System.out.println("Dialog: " + dialog());
    }
}
