/*
 * Names the mouse buttons that can trigger chat copying and maps each one to the button code it
 * accepts (1 for right and 2 for middle, as in GLFW numbering).
 */
package no.beldetra.skylume.chat.copy;

public enum ChatCopyMouseButton {
    MIDDLE(2),
    RIGHT(1);

    private final int button;

    ChatCopyMouseButton(int button) {
        this.button = button;
    }

    public boolean matches(int button) {
        return this.button == button;
    }

    /**
     * Needs the exact constant name; null, other casing or an unknown name falls back to MIDDLE.
     */
    public static ChatCopyMouseButton fromConfig(String value) {
        if (value != null) {
            try {
                return ChatCopyMouseButton.valueOf(value);
            } catch (IllegalArgumentException ignored) {
            }
        }

        return MIDDLE;
    }
}
