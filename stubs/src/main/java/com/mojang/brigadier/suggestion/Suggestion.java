// Small working replacement for Mojang brigadier, written from how model_injuries calls it.
package com.mojang.brigadier.suggestion;

/** One completion for the word being typed. */
public class Suggestion {
    private final String text;

    public Suggestion(String text) { this.text = text; }

    public String getText() { return text; }
}
