// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Chat text built from a literal or translation key with appended siblings; formats are kept as a
 * list, unlike Minecraft's merged style, so applying one format twice makes a component unequal to
 * one with it applied once.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130940_(ChatFormatting format) { formats.add(format); return this; }

    @Override public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, translatable, args);
        copy.siblings.addAll(siblings);
        copy.formats.addAll(formats);
        return copy;
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(translatable ? translate() : text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** Fills %s and %n$s with the arguments (%% is a percent sign); a bad pattern shows the key. */
    private String translate() {
        String pattern = Language.m_128107_().m_6834_(text);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0, end = 0;
        while (m.find()) {
            out.append(pattern, end, m.start());
            end = m.end();
            if (m.group(2).equals("%") && m.group(1) == null) { out.append('%'); continue; }
            if (!m.group(2).equals("s")) return text;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return text;
            Object arg = args[index];
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return out.append(pattern.substring(end)).toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.translatable == translatable && c.text.equals(text) && Arrays.equals(c.args, args)
            && c.siblings.equals(siblings) && c.formats.equals(formats);
    }
    @Override public int hashCode() { return Objects.hash(text, translatable, Arrays.hashCode(args), siblings, formats); }
    /**
     * Gives the resolved text, whereas Minecraft's toString shows the component's structure.
     */
    @Override public String toString() { return getString(); }
}
