/*
 * Expands an L-system string one generation at a time into the panel's shared symbol buffers, then
 * walks one level as a turtle to draw it, all on its own thread. run takes one of three paths:
 * refit to a dragged rectangle, redraw a level that is already expanded, or expand new generations
 * with expandRules; after any of them it flushes the buffer and re-enables the dialog's buttons.
 * expandRules writes each generation after the one before in panel.symbols, with a per-symbol age
 * in symbolAges and a start and length per generation. traceLevel walks a level, once without
 * drawing to fit its bounds and once drawing it. halt sets runState to 1 and waits; the expansion
 * loop and traceLevel poll runState and stop.
 */
import java.awt.Color;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.text.Style;

public final class GenerationThread extends Thread {
    private DrawingPanel2 panel;
    private LSystemDialog dialog;
    private FoldController settings;
    /**
     * Stored as a byte because generation numbers live in the byte symbolAges array; the limit check
     * in run keeps the level below 28.
     */
    private byte level;
    private ColorSettingsPanel palette;
    private double x;
    private double y;
    /**
     * Turtle heading in radians; 0 points along +y, which is up on screen because yScale is
     * negative.
     */
    private double heading;
    /**
     * Index into imbeddedColors; letters a to e set it to 1 to 5, and 0 is the default.
     */
    private int colorIndex;
    private Random random;
    /**
     * savedX, savedY, savedHeading and savedColorIndex form one stack of turtle states for '[' and
     * ']', 50 deep, indexed by bracketDepth.
     */
    private double[] savedX;
    private double[] savedY;
    private double[] savedHeading;
    private int[] savedColorIndex;
    /**
     * -1 means the bracket stack is empty; each '[' raises it before saving.
     */
    private int bracketDepth;
    /**
     * 0 idle, 1 stop requested, 2 running; halt() polls it until run() sets it back to 0. Each
     * thread is started as soon as it is made, so it counts as running from then on.
     */
    private volatile int runState = 2;

    public GenerationThread(final int level, final FoldController settings, final LSystemDialog dialog, final DrawingPanel2 panel) {
        super();
        this.random = new Random();
        this.savedX = new double[50];
        this.savedY = new double[50];
        this.savedHeading = new double[50];
        this.savedColorIndex = new int[50];
        this.level = (byte)level;
        this.settings = settings;
        this.dialog = dialog;
        this.panel = panel;
        // The palette is taken from the dialog, so rainbowSelected is read live during each trace.
        this.palette = this.dialog.colorPanel;
    }

    @Override
    public final void run() {
        // Progress runs 0 to 5 during expansion, then about 30 more per trace pass, then jumps to
        // 100 when done.
        this.dialog.progressBar.setValue(0);
        try {
            // Thrown before any buffer is touched; the catch below shows the message and
            // redisplays the current level.
            if (this.level >= 28) {
                throw new Exception("Software limitation reached:\n Maximum level is: 28");
            }
            // State 2 re-fits to a user-selected rectangle given in pixels, which is first
            // converted back to turtle coordinates.
            if (this.panel.mouseState == 2) {
                // The zoomed redraw is marked with state 3 once the rectangle has been used.
                this.panel.mouseState = 3;
                final double minX = (this.panel.pressX - this.panel.offsetX) / this.panel.scale;
                final double maxX = (this.panel.dragX - this.panel.offsetX) / this.panel.scale;
                // Because yScale is negative, the lower pixel (dragY) maps to the smaller turtle
                // y, so dragY gives minY and pressY gives maxY.
                final double minY = (this.panel.dragY - this.panel.offsetY) / this.panel.yScale;
                final double maxY = (this.panel.pressY - this.panel.offsetY) / this.panel.yScale;
                this.fitToBounds(minX, minY, maxX, maxY);
                this.traceLevel(true);
            }
            else if (this.level <= this.panel.maxLevel) {
                this.panel.currentLevel = this.level;
                this.traceLevel(true);
            }
            else {
                this.expandRules();
            }
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            // Puts the dialog back on the level that was shown before the failure.
            this.dialog.showGeneration(this.panel.currentLevel);
        }
        // Runs after success or error, so halt is always released by runState 0.
        this.panel.flushBuffer();
        this.runState = 0;
        this.dialog.progressBar.setValue(100);
        this.dialog.setButtonsEnabled(true);
    }

    private void expandRules() throws Exception {
        this.panel.stringLength = 0;
        byte pos;
        // Generation 0 is the axiom itself, with every symbol at age 0.
        for (pos = 0; pos < this.panel.axiom.length(); ++pos) {
            this.panel.symbols[pos] = this.panel.axiom.charAt(pos);
            this.panel.symbolAges[pos] = 0;
        }
        // For axiom "f" the buffer becomes "f\0", with stringLength 2, starts[0] 0 and lengths[0]
        // 1.
        this.panel.symbols[pos] = '\0';
        this.panel.stringLength = pos + 1;
        this.panel.starts[0] = 0;
        this.panel.lengths[0] = pos;
        // Each generation is appended after the previous one, separated by '\0'.
        for (byte generation = 1; generation <= this.level && this.runState == 2; ++generation) {
            this.panel.starts[generation] = this.panel.stringLength;
            int start = this.panel.starts[generation - 1];
            for (int k = 0; k < this.panel.lengths[generation - 1]; ++k) {
                char c;
                // Only lowercase letters have rules, indexed c - 'a'; a letter whose rule is empty
                // is dropped, as Bush's "a=" removes the colour markers each generation.
                if ((c = this.panel.symbols[start]) >= 'a' && c <= 'z') {
                    final int ruleIndex = c - 'a';
                    int length;
                    if ((length = this.panel.ruleStrings[ruleIndex].length()) > 0) {
                        final char first = this.panel.ruleStrings[ruleIndex].charAt(0);
                        // A rule that maps a letter to itself keeps the old age, so '|' lengths
                        // and age colours stay as when the symbol first appeared.
                        if (length == 1 && c == first) {
                            this.appendSymbol(c, this.panel.symbolAges[start]);
                        }
                        else {
                            for (int i = 0; i < length; ++i) {
                                // Symbols made by a rule get this generation as their age; for
                                // Dragon "f=f-h", generation 1 is "f-h" with ages 1, 1, 1.
                                this.appendSymbol(this.panel.ruleStrings[ruleIndex].charAt(i), generation);
                            }
                        }
                    }
                }
                else {
                    // Symbols without rules (digits, turns, brackets, '|') are copied with their
                    // age unchanged.
                    this.appendSymbol(c, this.panel.symbolAges[start]);
                }
                ++start;
            }
            this.panel.lengths[generation] = this.panel.stringLength - this.panel.starts[generation];
            this.panel.symbols[this.panel.stringLength] = '\0';
            ++this.panel.stringLength;
        }
        this.dialog.progressBar.setValue(5);
        // The non-drawing pass fits scale and offsets to this level before the drawing pass at the
        // end.
        this.traceLevel(false);
        this.panel.currentLevel = this.level;
        // A halted expansion may have stopped short of this level, so it is not recorded.
        if (this.level > this.panel.maxLevel && this.runState == 2) {
            this.panel.maxLevel = this.level;
        }
        if (this.level <= 3) {
            // History lines read "j: symbols" for each generation, which the highlight offsets in
            // traceLevel rely on.
            String history = "";
            for (int j = 0; j <= this.level; ++j) {
                history = history + j + ": " + new String(this.panel.symbols, this.panel.starts[j], this.panel.lengths[j]) + '\n';
            }
            this.dialog.historyPane.setText(history);
        }
        this.traceLevel(true);
    }

    public final void halt() {
        if (this.runState == 0) {
            return;
        }
        this.runState = 1;
        while (this.runState != 0) {
            try {
                sleep(5L);
            }
            catch (InterruptedException ex) {}
        }
    }

    private void appendSymbol(final char c, final byte age) throws Exception {
        // The +1 keeps room for the '\0' written after each generation; the exception ends
        // expansion and is reported by run.
        if (this.panel.stringLength + 1 >= 2000000) {
            throw new Exception("Software limit reached:\nThe resulting substitution string is longer than 2000000 characters.");
        }
        this.panel.symbols[this.panel.stringLength] = c;
        this.panel.symbolAges[this.panel.stringLength] = age;
        ++this.panel.stringLength;
    }

    private void traceLevel(final boolean draw) throws Exception {
        this.x = 0.0;
        this.y = 0.0;
        // Angles are given in degrees; startAngle 90 gives heading pi/2, so the first step moves
        // along +x.
        this.heading = this.panel.startAngle * Math.PI / 180.0;
        this.colorIndex = 0;
        final double turnAngle = this.panel.turnAngle * Math.PI / 180.0;
        double minX = 0.0;
        double minY = 0.0;
        double maxX = 0.0;
        double maxY = 0.0;
        // numeric prefix before a turn or '|' symbol
        int number = 0;
        this.random.setSeed(0L);
        this.bracketDepth = -1;
        // Cleared before both passes, so the fit pass leaves an empty panel for the drawing pass.
        this.panel.clearAndRedraw();
        final int first = this.panel.starts[this.level];
        final int end;
        final int levelLength = (end = first + this.panel.lengths[this.level]) - first;
        final int initialProgress;
        int progress = initialProgress = this.dialog.progressBar.getValue();
        for (int pos = first; pos < end; pos++) {
            if (this.runState != 2) {
                return;
            }
            final int lastProgress = progress;
            // Adds pos * 30 / end to the starting value and only updates the bar when that grows,
            // so it is not reset for every symbol.
            if ((progress = initialProgress + pos * 30 / end) > lastProgress) {
                this.dialog.progressBar.setValue(progress);
            }
            final char c = this.panel.symbols[pos];
            // 'f', 'g', '|' and 'h' move the turtle; every other symbol only changes turtle state.
            if (c != 'f' && c != 'g' && c != '|' && c != 'h') {
                if (c >= '0' && c <= '9') {
                    // Digits build a decimal count for the next turn or '|'; "10-" turns ten times
                    // turnAngle.
                    number = number * 10 + (c - '0');
                }
                else if (c == '+' || c == '-') {
                    // A turn with no prefix counts once.
                    if (number == 0) {
                        number = 1;
                    }
                    if (c == '+') {
                        // With turnAngle 90, '+' from heading 0 (up) turns to pi/2 (pointing
                        // right), so '+' turns clockwise on screen.
                        this.heading += number * turnAngle;
                    }
                    else {
                        this.heading += number * -turnAngle;
                    }
                    number = 0;
                }
                else if (c == '[') {
                    this.bracketDepth++;
                    if (this.bracketDepth >= 50) {
                        throw new Exception("Nesting of '[' and ']' exceeds maximum depth (50)");
                    }
                    this.savedX[this.bracketDepth] = this.x;
                    this.savedY[this.bracketDepth] = this.y;
                    this.savedHeading[this.bracketDepth] = this.heading;
                    this.savedColorIndex[this.bracketDepth] = this.colorIndex;
                }
                else if (c == ']') {
                    // Restores the state saved by the matching '[', so a branch returns to where
                    // it started.
                    this.x = this.savedX[this.bracketDepth];
                    this.y = this.savedY[this.bracketDepth];
                    this.heading = this.savedHeading[this.bracketDepth];
                    this.colorIndex = this.savedColorIndex[this.bracketDepth];
                    --this.bracketDepth;
                }
                else if (!this.palette.rainbowSelected) {
                    if (c == 'a') {
                        this.colorIndex = 1;
                    }
                    else if (c == 'b') {
                        this.colorIndex = 2;
                    }
                    else if (c == 'c') {
                        this.colorIndex = 3;
                    }
                    else if (c == 'd') {
                        this.colorIndex = 4;
                    }
                    else if (c == 'e') {
                        this.colorIndex = 5;
                    }
                }
            }
            else {
                double step;
                if (c == '|') {
                    double factor;
                    if (number == 0) {
                        factor = this.panel.segmentScale;
                    }
                    else {
                        factor = number / 1000.0;
                    }
                    number = 0;
                    // A '|' shrinks with its own age, not the level: "500|" at age 2 gives 0.5^2 =
                    // 0.25, while an age-0 '|' always has length 1.
                    step = Math.pow(factor, this.panel.symbolAges[pos]);
                }
                else {
                    // Ordinary steps all share segmentScale^level, so with 0.5 at level 3 each step
                    // is 0.125.
                    step = Math.pow(this.panel.segmentScale, this.level);
                }
                final double oldX = this.x;
                final double oldY = this.y;
                this.x += Math.sin(this.heading) * step;
                this.y += Math.cos(this.heading) * step;
                if (draw) {
                    // 'g' moves the turtle without drawing.
                    if (c == 'f' || c == '|' || c == 'h') {
                        final int x1 = (int)(this.panel.scale * oldX) + this.panel.offsetX;
                        final int x2 = (int)(this.panel.scale * this.x) + this.panel.offsetX;
                        final int y1 = (int)(this.panel.yScale * oldY) + this.panel.offsetY;
                        final int y2 = (int)(this.panel.yScale * this.y) + this.panel.offsetY;
                        Color color;
                        int styleIndex;
                        if (c == '|') {
                            // Colours by how many generations ago the segment appeared; at level 5
                            // a symbol of age 3 uses ageColors[2], and older ones share the last
                            // colour.
                            final int age = Math.min(ColorSettingsPanel.ageColors.length - 1, this.level - this.panel.symbolAges[pos]);
                            color = ColorSettingsPanel.ageColors[age];
                            // Style names are laid out as rainbow styles first, then age styles,
                            // then embedded colours, so each index here names one style in
                            // historyPane.
                            styleIndex = ColorSettingsPanel.rainbowColors.length + age;
                        }
                        else if (this.palette.rainbowSelected) {
                            // Rainbow colour follows position within the level, so the first
                            // symbol gets colour 0 and the last one the final colour.
                            styleIndex = (int)Math.floor(ColorSettingsPanel.rainbowColors.length * (pos - first) / levelLength);
                            color = ColorSettingsPanel.rainbowColors[styleIndex];
                        }
                        else {
                            color = ColorSettingsPanel.imbeddedColors[this.colorIndex];
                            styleIndex = ColorSettingsPanel.rainbowColors.length + ColorSettingsPanel.ageColors.length + this.colorIndex;
                        }
                        this.panel.drawSegment(x1, y1, x2, y2, color);
                        // Each '\0' in the buffer matches a '\n' in the history text, so a buffer
                        // position lines up with its history character once the level + 1 prefixes
                        // are added.
                        if (this.level <= 3) {
                            // every history line starts with a three-character "n: " prefix
                            final int offset = pos + (this.level + 1) * 3;
                            final Style style = this.dialog.historyPane.getStyle(String.valueOf(styleIndex));
                            this.dialog.styledDocument.setCharacterAttributes(offset, 1, style, true);
                        }
                        // Delay is paid per drawn segment; with none, yield lets the UI thread
                        // run.
                        if (this.settings.delaySetting > 0) {
                            try {
                                sleep(this.settings.delaySetting);
                            }
                            catch (InterruptedException ex) {}
                        }
                        else {
                            yield();
                        }
                    }
                }
                else {
                    // Bounds start at 0, so the turtle's starting point is always inside the
                    // fitted view.
                    if (this.x < minX) {
                        minX = this.x;
                    }
                    if (this.x > maxX) {
                        maxX = this.x;
                    }
                    if (this.y < minY) {
                        minY = this.y;
                    }
                    if (this.y > maxY) {
                        maxY = this.y;
                    }
                }
            }
        }
        if (!draw) {
            // Only the fit pass sets the view, so both passes see the same turtle path.
            this.fitToBounds(minX, minY, maxX, maxY);
        }
    }

    private void fitToBounds(final double minX, final double minY, final double maxX, final double maxY) {
        // Picks the smaller scale so both spans fit inside the margins; a 500 x 400 panel with
        // margin 10 and spans 4 and 2 gives 120 and 190, so 120.
        final double scaleX = (this.panel.width - 2 * this.panel.margin) / (maxX - minX);
        final double scaleY = (this.panel.height - 2 * this.panel.margin) / (maxY - minY);
        this.panel.scale = Math.min(scaleX, scaleY);
        // A negative y scale flips the turtle's y so that +y is up on screen.
        this.panel.yScale = -this.panel.scale;
        // Centres the span: the unused width is split equally, then minX is shifted to that left
        // edge; offsetY does the same using maxY, which sits at the top after the flip.
        this.panel.offsetX = (this.panel.width - (int)(this.panel.scale * (maxX - minX))) / 2 - (int)(minX * this.panel.scale);
        this.panel.offsetY = (this.panel.height - (int)(this.panel.scale * (maxY - minY))) / 2 - (int)(maxY * this.panel.yScale);
    }
}
