// Small working replacement for Mojang brigadier, written from how model_injuries calls it.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
