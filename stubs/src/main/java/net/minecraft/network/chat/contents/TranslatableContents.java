// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network.chat.contents;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** A translation key with arguments, looked up in LANGUAGE (filled by the host from a lang file). */
public class TranslatableContents implements ComponentContents {
    /** Key to format string of the loaded language; a missing key shows as the key itself. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    /** Fills %s (in order), %N$s (Nth argument) and %% in the format string. */
    @Override
    public String getText() {
        String format = LANGUAGE.getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            if (format.charAt(i + 1) == '%') {
                out.append('%');
                i++;
                continue;
            }
            int end = i + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) end++;
            int index;
            if (end > i + 1 && end + 1 < format.length() && format.charAt(end) == '$' && format.charAt(end + 1) == 's') {
                index = Integer.parseInt(format.substring(i + 1, end)) - 1;
                i = end + 1;
            } else if (format.charAt(i + 1) == 's') {
                index = next++;
                i++;
            } else {
                out.append(c);
                continue;
            }
            if (index >= 0 && index < args.length)
                out.append(args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]));
        }
        return out.toString();
    }
}
