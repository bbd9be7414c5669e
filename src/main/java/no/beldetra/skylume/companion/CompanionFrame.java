/*
 * Names each cell of a sprite sheet six cells wide and four tall, and turns a cell's column and
 * row into texture coordinates from 0 to 1. For the older three-by-two sheet, legacyFrame first
 * folds a frame onto one of six cells, and legacyColumn and legacyRow then place that cell for
 * division by 3 and 2.
 */
package no.beldetra.skylume.companion;

/** One texture cell in the six-by-four sprite sheet. */
public enum CompanionFrame {
    IDLE_0(0, 0),
    IDLE_1(1, 0),
    BLINK(2, 0),
    CURIOUS(3, 0),
    HAPPY(4, 0),
    ALERT(5, 0),
    CLICK(0, 1),
    LIE_DOWN_0(1, 1),
    LIE_DOWN_1(2, 1),
    SLEEP_0(3, 1),
    SLEEP_1(4, 1),
    WAKE_STRETCH(5, 1),
    WORRIED_ENTER(0, 2),
    WORRIED_0(1, 2),
    WORRIED_1(2, 2),
    SCARED_ENTER(3, 2),
    SCARED_0(4, 2),
    SCARED_1(5, 2),
    SAD_ENTER(0, 3),
    SAD_0(1, 3),
    SAD_1(2, 3),
    HAPPY_ANTICIPATE(3, 3),
    HAPPY_PEAK(4, 3),
    HAPPY_SETTLE(5, 3);

    public static final int COLUMNS = 6;
    public static final int ROWS = 4;

    private final int column;
    private final int row;

    CompanionFrame(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public int column() {
        return column;
    }

    public int row() {
        return row;
    }

    /**
     * The float cast avoids integer division; HAPPY_PEAK at (4, 3) spans u 4/6 to 5/6 and v 0.75
     * to 1.0.
     */
    public float u0() {
        return column / (float) COLUMNS;
    }

    public float u1() {
        return (column + 1) / (float) COLUMNS;
    }

    public float v0() {
        return row / (float) ROWS;
    }

    public float v1() {
        return (row + 1) / (float) ROWS;
    }

    /** Maps this frame to one of the six cells of the older three-by-two sheet. */
    public CompanionFrame legacyFrame() {
        return switch (this) {
            case BLINK, SLEEP_0, SLEEP_1 -> BLINK;
            case HAPPY, HAPPY_ANTICIPATE, HAPPY_PEAK, HAPPY_SETTLE -> HAPPY;
            case ALERT, SCARED_ENTER, SCARED_0, SCARED_1 -> ALERT;
            case CLICK -> CLICK;
            // Unlisted frames alternate by ordinal parity: CURIOUS (ordinal 3) becomes IDLE_1,
            // WORRIED_ENTER (ordinal 12) becomes IDLE_0.
            default -> ordinal() % 2 == 0 ? IDLE_0 : IDLE_1;
        };
    }

    public float legacyU0() {
        return legacyColumn() / 3f;
    }

    public float legacyU1() {
        return (legacyColumn() + 1) / 3f;
    }

    public float legacyV0() {
        return legacyRow() / 2f;
    }

    public float legacyV1() {
        return (legacyRow() + 1) / 2f;
    }

    /**
     * IDLE_0 and HAPPY take legacy column 0, IDLE_1 and ALERT column 1, and BLINK and CLICK fall
     * to column 2.
     */
    private int legacyColumn() {
        return switch (legacyFrame()) {
            case IDLE_0, HAPPY -> 0;
            case IDLE_1, ALERT -> 1;
            default -> 2;
        };
    }

    /**
     * HAPPY, ALERT and CLICK sit on the lower row; SCARED_0 maps to ALERT at column 1, row 1, so
     * its legacy u runs 1/3 to 2/3 and v 0.5 to 1.
     */
    private int legacyRow() {
        return switch (legacyFrame()) {
            case HAPPY, ALERT, CLICK -> 1;
            default -> 0;
        };
    }
}
