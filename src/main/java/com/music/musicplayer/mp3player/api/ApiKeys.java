/*
 * Holds one shared API key constant that other code reads statically.
 */
package com.music.musicplayer.mp3player.api;

public class ApiKeys {

    public static final String API_KEY = "YOUR_API_KEY";
}
