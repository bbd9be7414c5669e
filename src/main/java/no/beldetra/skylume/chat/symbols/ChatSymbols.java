/*
 * Holds a fixed, ordered list of named chat symbols, each with a typed shortcut and the text
 * inserted into chat, and filters it by a search query. The picker uses ALL as its initial list
 * and for the count in its header. It calls search on every edit of its search field.
 */
package no.beldetra.skylume.chat.symbols;

import java.util.List;
import java.util.Locale;

/**
 * Copyable Hypixel chat symbols, searchable by name, shortcut or text.
 */
public final class ChatSymbols {
    public static final String SOURCE = "https://hypixel.net/threads/all-mvp-emotes-copy-paste.2850189/";
    private ChatSymbols() {}
    public record Symbol(String name, String shortcut, String text) {
        public boolean matches(String query) {
            // Only the query and the name are lowercased, while shortcut and text are compared as
            // stored. An empty query matches every symbol, since any string contains the empty
            // string.
            String q = query.strip().toLowerCase(Locale.ROOT);
            return name.toLowerCase(Locale.ROOT).contains(q) || shortcut.contains(q) || text.contains(q);
        }
    }
    public static final List<Symbol> ALL = List.of(
            new Symbol("Heart", "<3", "❤"), new Symbol("Star", ":star:", "✮"), new Symbol("Yes", ":yes:", "✔"),
            new Symbol("No", ":no:", "✖"), new Symbol("Java", ":java:", "☕"), new Symbol("Arrow", ":arrow:", "➜"),
            new Symbol("Shrug", ":shrug:", "¯\\_(ツ)_/¯"), new Symbol("Table flip", ":tableflip:", "(╯°□°）╯︵ ┻━┻"),
            new Symbol("Wave", "o/", "( ﾟ◡ﾟ)/"), new Symbol("123", ":123:", "123"), new Symbol("Totem", ":totem:", "◎_◎"),
            new Symbol("Typing", ":typing:", "✎..."), new Symbol("Maths", ":maths:", "√(π+x)=L"), new Symbol("Snail", ":snail:", "@'-'"),
            new Symbol("Thinking", ":thinking:", "(0.o?)"), new Symbol("Gimme", ":gimme:", "༼つ ◕_◕ ༽つ"), new Symbol("Wizard", ":wizard:", "('-')⊃━☆ﾟ.*･｡ﾟ"),
            new Symbol("PvP", ":pvp:", "⚔"), new Symbol("Peace", ":peace:", "✌"), new Symbol("Oof", ":oof:", "OOF"),
            new Symbol("Puffer", ":puffer:", "<('O')>"), new Symbol("Snow", ":snow:", "☃"), new Symbol("Dog", ":dog:", "(\u1d54\u1d25\u1d54)"),
            new Symbol("Sloth", ":sloth:", "(\u2b29\u229d\u2b29)"), new Symbol("Happy", "^_^", "^_^"), new Symbol("Dab", ":dab:", "<o/"),
            new Symbol("Cat", ":cat:", "=＾● ⋏ ●＾="), new Symbol("Yey", ":yey:", "ヽ (◕◡◕) ﾉ"), new Symbol("Hype", "h/", "ヽ(^◇^*)/"),
            new Symbol("DJ", ":dj:", "ヽ(⌐■_■)ノ♬"), new Symbol("Cute", ":cute:", "(✿ᴖ‿ᴖ)"), new Symbol("Smile", "^-^", "^-^")
    );
    /**
     * A null query counts as empty and so returns every symbol. Results keep the order of ALL and
     * come back as an unmodifiable list.
     */
    public static List<Symbol> search(String query) { return ALL.stream().filter(symbol -> symbol.matches(query == null ? "" : query)).toList(); }
}
