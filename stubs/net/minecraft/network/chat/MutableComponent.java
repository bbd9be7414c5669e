// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;

/** The one component kind: a literal text or a translation key with arguments, plus style and siblings. */
public final class MutableComponent implements Component {
    /**
     * Only %s, %N$s and %% are recognised, so any other % sequence such as %d stays as plain text,
     * where Minecraft treats it as a format error.
     */
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args).setStyle(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle) {
        Style own = style.applyTo(parentStyle);
        Optional<T> result = text != null ? consumer.accept(own, text) : visitTranslation(consumer, own);
        for (Component sibling : siblings) {
            if (result.isPresent()) return result;
            result = sibling.visit(consumer, own);
        }
        return result;
    }

    private <T> Optional<T> visitTranslation(StyledContentConsumer<T> consumer, Style own) {
        String format = Translations.get(key);
        Matcher matcher = ARGUMENT.matcher(format);
        int position = 0;
        int nextArgument = 0;
        while (matcher.find()) {
            Optional<T> result = consumer.accept(own, format.substring(position, matcher.start()));
            if (result.isPresent()) return result;
            position = matcher.end();
            if (matcher.group(2).equals("%")) {
                result = consumer.accept(own, "%");
            } else {
                int index = matcher.group(1) == null ? nextArgument++ : Integer.parseInt(matcher.group(1)) - 1;
                // An index outside the arguments gives empty text here, while Minecraft treats it
                // as a format error and shows the format string unchanged.
                Object argument = index >= 0 && index < args.length ? args[index] : null;
                result = argument instanceof Component component ? component.visit(consumer, own)
                        : consumer.accept(own, argument == null ? "" : String.valueOf(argument));
            }
            if (result.isPresent()) return result;
        }
        return consumer.accept(own, format.substring(position));
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent component && Objects.equals(text, component.text)
                && Objects.equals(key, component.key) && Arrays.equals(args, component.args)
                && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return text != null ? "literal{" + text + "}" + (siblings.isEmpty() ? "" : siblings)
                : "translation{" + key + ", " + Arrays.toString(args) + "}" + (siblings.isEmpty() ? "" : siblings);
    }

    /**
     * en_us translations from every assets/NAMESPACE/lang/en_us.json on the class path, over a few
     * vanilla keys; a missing key translates to itself.
     */
    private static final class Translations {
        /**
         * The table is built once, on first use, from the built-in pairs and the class-path en_us
         * files, not from the game's chosen language and resource packs. A read error keeps
         * whatever entries were read before it.
         */
        private static final Map<String, String> TABLE = load();

        private static String get(String key) {
            String text = TABLE.get(key);
            // Keyboard and mouse keys missing from the table get a name built from the key itself,
            // such as key.keyboard.page.up giving "Page Up" or key.mouse.4 giving "Button 4", in
            // place of the game language file's entry.
            return text != null ? text : key.startsWith("key.keyboard.") || key.startsWith("key.mouse.") ? keyName(key) : key;
        }

        /** A key's name as the controls show it: "G", "Page Up", "Left Button", "Button 4". */
        private static String keyName(String key) {
            boolean mouse = key.startsWith("key.mouse.");
            StringBuilder name = new StringBuilder();
            for (String word : key.substring(mouse ? 10 : 13).split("\\.")) {
                if (!word.isEmpty()) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return !mouse ? name.toString() : name.toString().matches("\\d+") ? "Button " + name : name + " Button";
        }

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            String[] builtIn = {"gui.done", "Done", "gui.cancel", "Cancel", "gui.yes", "Yes",
                "gui.no", "No", "chat.link.confirm", "Are you sure you want to open the following website?",
                "chat.editBox", "chat editor", "chat_screen.title", "Chat screen", "controls.keybinds.title",
                "Key Binds", "container.inventory", "Inventory", "container.crafting", "Crafting",
                "key.sprint", "Sprint", "key.inventory", "Open/Close Inventory", "key.keyboard.unknown", "Not bound",
                "key.keyboard.apostrophe", "'", "key.keyboard.backslash", "\\",
                "key.keyboard.comma", ",", "key.keyboard.equal", "=", "key.keyboard.grave.accent", "`",
                "key.keyboard.left.bracket", "[", "key.keyboard.minus", "-", "key.keyboard.period", ".",
                "key.keyboard.right.bracket", "]", "key.keyboard.semicolon", ";", "key.keyboard.slash", "/"};
            for (int index = 0; index < builtIn.length; index += 2) table.put(builtIn[index], builtIn[index + 1]);
            try {
                Enumeration<URL> roots = MutableComponent.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    for (String file : langFiles(roots.nextElement())) {
                        try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream(file)) {
                            if (in == null) continue;
                            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                                    .getAsJsonObject();
                            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                                table.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException exception) {
                System.err.println("[host] could not read translations: " + exception);
            }
            return table;
        }

        /** Class-path names of the en_us.json files below one assets root (directory or jar). */
        private static List<String> langFiles(URL root) throws IOException {
            List<String> files = new ArrayList<>();
            if (root.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                    jar.stream().map(entry -> entry.getName())
                            .filter(name -> name.matches("assets/[^/]+/lang/en_us\\.json")).forEach(files::add);
                }
            } else if (root.getProtocol().equals("file")) {
                try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI()))) {
                    namespaces.filter(namespace -> Files.isRegularFile(namespace.resolve("lang/en_us.json")))
                            .forEach(namespace -> files.add("assets/" + namespace.getFileName() + "/lang/en_us.json"));
                } catch (URISyntaxException exception) {
                    throw new IOException(exception);
                }
            }
            return files;
        }
    }
}
