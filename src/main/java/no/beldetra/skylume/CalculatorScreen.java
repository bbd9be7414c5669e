/*
 * Provides a small calculator screen: the player types an arithmetic expression and Enter or the
 * Calculate button evaluates it. calculate() hands the text to the nested recursive-descent
 * Expression parser and stores either the formatted number or an "invalid" message in the result
 * field. extractRenderState reads that field on every frame. The parser keeps one cursor over the
 * input string: sum() handles + and -, product() handles * and /, and factor() handles signs,
 * parentheses and numbers. Any syntax error, division by zero or non-finite result comes out as
 * IllegalArgumentException.
 */
package no.beldetra.skylume;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * The parent screen is kept only so that onClose can return to it. The result field holds the last
 * evaluation outcome and starts with a "ready" message.
 */
public final class CalculatorScreen extends Screen {
    private final Screen parent;
    private EditBox expression;
    private Component result = Component.translatable("skylume.calculator.ready");

    public CalculatorScreen(Screen parent) {
        super(Component.translatable("skylume.calculator.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The edit box and the two buttons share a 300-pixel column centred on the screen. The
        // buttons are 145 pixels wide with a 10-pixel gap, so they fill exactly 145 + 10 + 145 =
        // 300.
        int left = width / 2 - 150;
        expression = addRenderableWidget(new EditBox(font, left, height / 2 - 18, 300, 20,
                Component.translatable("skylume.calculator.placeholder")));
        expression.setHint(Component.translatable("skylume.calculator.placeholder"));
        expression.setMaxLength(120);
        setInitialFocus(expression);

        addRenderableWidget(Button.builder(Component.translatable("skylume.calculator.calculate"), button -> calculate())
                .tooltip(SkyLumeHelp.named("calculate"))
                .bounds(left, height / 2 + 10, 145, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .tooltip(SkyLumeHelp.named("done"))
                .bounds(left + 155, height / 2 + 10, 145, 20)
                .build());
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // Enter or keypad Enter evaluates the expression
        if (key.key() == 257 || key.key() == 335) {
            // Returning true consumes the key, so the base screen never acts on Enter.
            calculate();
            return true;
        }
        return super.keyPressed(key);
    }

    private void calculate() {
        try {
            double value = new Expression(expression.getValue()).parse();
            // Whole results print without decimals, so "6/2" shows "= 3". Any other result gets
            // four fixed decimals, so "7/2" shows "= 3.5000". Locale.ROOT keeps the decimal
            // separator a dot whatever the system locale is.
            result = Component.literal("= " + (Math.rint(value) == value
                    ? Long.toString((long) value)
                    : String.format(Locale.ROOT, "%.4f", value)));
        } catch (IllegalArgumentException exception) {
            // Every parse failure, including division by zero and overflow to infinity, ends up
            // here as the same generic message.
            result = Component.translatable("skylume.calculator.invalid");
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GAMEPLAY);
        int left = width / 2 - 170;
        // The panel and header are filled before super draws the widgets, so the widgets sit on
        // top. The title, help and result text are drawn after super so they appear over
        // everything.
        graphics.fill(left, height / 2 - 74, left + 340, height / 2 + 68, palette.panel);
        graphics.fill(left + 2, height / 2 - 72, left + 338, height / 2 - 50, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, height / 2 - 66, palette.highlight);
        graphics.centeredText(font, Component.translatable("skylume.calculator.help"), width / 2, height / 2 - 40, palette.muted);
        graphics.centeredText(font, result, width / 2, height / 2 + 43, palette.text);
    }

    // Recursive-descent parser for +, -, *, / and parentheses; commas count as decimal points.
    private static final class Expression {
        private final String value;
        private int index;

        private Expression(String value) {
            // A null input becomes an empty string, which then fails in factor() because it finds
            // no digits. Comma-to-dot replacement makes "1,5*2" evaluate to 3.
            this.value = value == null ? "" : value.replace(',', '.');
        }

        private double parse() {
            double result = sum();
            skipWhitespace();
            // Trailing input that no rule consumed, such as "2 3" or "4)", makes the whole parse
            // fail instead of being ignored. The same happens to results that overflowed to
            // infinity.
            if (index != value.length() || !Double.isFinite(result)) {
                throw new IllegalArgumentException();
            }
            return result;
        }

        private double sum() {
            // Terms are applied left to right, so "8-2-1" is (8-2)-1 = 5. Because product() runs
            // first, * and / bind tighter than + and -.
            double result = product();
            while (true) {
                skipWhitespace();
                if (take('+')) {
                    result += product();
                } else if (take('-')) {
                    result -= product();
                } else {
                    return result;
                }
            }
        }

        private double product() {
            double result = factor();
            while (true) {
                skipWhitespace();
                if (take('*')) {
                    result *= factor();
                } else if (take('/')) {
                    double divisor = factor();
                    // An explicit zero divisor is rejected here. Without this check, double
                    // division would quietly return infinity.
                    if (divisor == 0) {
                        throw new IllegalArgumentException();
                    }
                    result /= divisor;
                } else {
                    return result;
                }
            }
        }

        private double factor() {
            skipWhitespace();
            // Unary signs recurse, so they can stack: "--3" gives 3 and "-+3" gives -3.
            if (take('+')) {
                return factor();
            }
            if (take('-')) {
                return -factor();
            }
            if (take('(')) {
                // A parenthesised group starts again from sum(), which lets groups nest to any
                // depth. A missing closing parenthesis is an error.
                double result = sum();
                skipWhitespace();
                if (!take(')')) {
                    throw new IllegalArgumentException();
                }
                return result;
            }
            int start = index;
            // This scan accepts any run of digits and dots. Malformed runs such as "1.2.3" or "."
            // make Double.parseDouble throw, and that exception is rethrown below as
            // IllegalArgumentException.
            while (index < value.length()
                    && (Character.isDigit(value.charAt(index)) || value.charAt(index) == '.')) {
                index++;
            }
            if (start == index) {
                throw new IllegalArgumentException();
            }
            try {
                return Double.parseDouble(value.substring(start, index));
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Advances the cursor only when the next character matches. This lets each caller test for
         * an operator without consuming anything else.
         */
        private boolean take(char character) {
            if (index < value.length() && value.charAt(index) == character) {
                index++;
                return true;
            }
            return false;
        }

        private void skipWhitespace() {
            while (index < value.length() && Character.isWhitespace(value.charAt(index))) {
                index++;
            }
        }
    }
}
