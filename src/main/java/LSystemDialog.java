/*
 * Builds and runs a window for editing an L-system grammar (start angle, turn angle, shrinkage,
 * axiom and one substitution rule per line) and for stepping the drawing through its generations.
 * Each preset choice, button press or key release in a field or the rules area goes through
 * validateInputs. validateInputs parses the fields into the shared drawingPanel, and on failure it
 * swaps the history, buttons and progress bar for a message area. startGeneration then hands the
 * chosen generation to a new GenerationThread, halting any earlier one. Component positions are
 * computed by hand in layoutComponents, and saveFile and openFile store the same fields as
 * key=value lines.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Listens to its own buttons and preset box as ActionListener, and to the text fields and rules
 * area as KeyListener, so every user action is dispatched through actionPerformed or keyReleased.
 */
public final class LSystemDialog extends JFrame implements ActionListener, KeyListener {

    /**
     * Supplies the font, character and line sizes and the history pane colors used for sizing,
     * layout and coloring.
     */
    private Fractal fractal;
    /**
     * Used once to place this window beside it, and passed on to every GenerationThread.
     */
    private FoldController foldController;
    /**
     * Receives every parsed value (angles, scale, axiom, rule strings) and holds the current and
     * maximum generation that the buttons step through.
     */
    public DrawingPanel2 drawingPanel;

    /**
     * The one generation run that may be in progress; startGeneration halts it before starting a
     * replacement.
     */
    private GenerationThread generationThread;
    /**
     * Parallel arrays indexed by the preset box position: titles, angles, scales, axioms, rules
     * and a non-intersecting flag.
     */
    private PlantPresets presets = new PlantPresets();


    private Container content;
    private JTabbedPane tabs;
    private JPanel grammarPanel;
    public ColorSettingsPanel colorPanel;

    private JLabel presetLabel;
    private JLabel generationLabel;
    private JLabel initialAngleLabel;
    private JLabel turnAngleLabel;
    private JLabel shrinkageLabel;
    private JLabel axiomLabel;
    private JLabel rulesLabel;
    private JLabel substitutionLabel;


    public JComboBox presetBox;
    private JTextField initialAngleField;
    private JTextField turnAngleField;
    private JTextField shrinkageField;
    private JTextField axiomField;
    private JTextArea rulesArea;
    private JTextArea messageArea; //to display error message
    public NoWrapTextPane historyPane; // shows the substitution strings
    public StyledDocument styledDocument; // needed for coloring
    private JScrollPane scrollPane;

    private JButton nextButton;
    private JButton previousButton;
    private JButton clearButton;
    private JButton resetButton;
    /**
     * Range 0 to 100; shown only while the inputs are valid.
     */
    public JProgressBar progressBar;

    /**
     * Light gray behind the hand-placed components.
     */
    private Color backgroundColor = new Color(210, 210, 210);
    /**
     * Pale red used both for a rejected input's background and for the message area.
     */
    private Color errorColor = new Color(255, 200, 200);

    /**
     * Builds every component before the first layout, loads preset 0, and validates it so
     * drawingPanel starts with usable values when the preset passes.
     */
    public LSystemDialog(Fractal fractal, FoldController foldController,
            DrawingPanel2 drawingPanel) {
        this.fractal = fractal;
        this.foldController = foldController;
        this.drawingPanel = drawingPanel;
        setTitle("L-Systems Control Dialog");
        // The window is 55 characters wide and 32 lines high; for example, with charWidth 8 and
        // lineHeight 16 it is 440 by 512 pixels.
        int dialogWidth = fractal.charWidth * 55;
        int dialogHeight = fractal.lineHeight * 32;
        // position and display the dialog to the right of the foldController
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        Rectangle foldWindowBounds = foldController.getBounds(); // leave at right edge of screen
        // Starts at the fold window's right edge but is pulled left so it stays on screen: with a
        // 1280-pixel screen, a 440-wide dialog and a fold window at x 900 and width 400, x is
        // min(1300, 840) = 840.
        setBounds(
                Math.min(foldWindowBounds.x + foldWindowBounds.width, screenWidth - dialogWidth), 0,
                dialogWidth, dialogHeight);
        // Shown before the components are added; their bounds come later from layoutComponents.
        setVisible(true);
        content = getContentPane();
        content.setLayout(null); // we will layout the components "by hand", not by a LayoutMgr
        content.setBackground(backgroundColor);
        grammarPanel = new JPanel();
        grammarPanel.setLayout(null);
        colorPanel = new ColorSettingsPanel();
        colorPanel.setLayout(null);
        tabs = new JTabbedPane();
        tabs.addTab("Grammar", grammarPanel);
        tabs.addTab("Color", colorPanel);
        // With a null layout the BorderLayout constraint places nothing, so the tabs get their
        // size in layoutComponents.
        content.add(tabs, BorderLayout.CENTER);
        //The Grammar tab contains all the controls for grammar (the Color tab contains controls for color settings.)
        presetLabel = createLabel("Preset Values:", grammarPanel);
        generationLabel = createLabel("Current Generation:", grammarPanel);
        initialAngleLabel = createLabel("Initial Angle:", grammarPanel);
        turnAngleLabel = createLabel("Turn Angle:", grammarPanel);
        shrinkageLabel = createLabel("Shrinkage:", grammarPanel);
        axiomLabel = createLabel("Axiom:", grammarPanel);
        rulesLabel = createLabel("Rules:", grammarPanel);
        initialAngleField = createTextField("", grammarPanel);
        turnAngleField = createTextField("", grammarPanel);
        shrinkageField = createTextField("", grammarPanel);
        axiomField = createTextField("", grammarPanel);
        //Tooltips:
        initialAngleField.setToolTipText("Turtle Start Direction (0=up, 90=right, 180=down, 270=left).");
        turnAngleField.setToolTipText("Turn Angle between 0 and 180 of each + & - symbol.");
        shrinkageField.setToolTipText("Shrinkage of | symbol with each generation.");
        axiomField.setToolTipText("Start string of your L-system.");
        rulesArea = createTextArea(grammarPanel);
        rulesArea.setToolTipText("Add substitution rules, one per line.");
        rulesArea.setBorder(BorderFactory.createLineBorder(Color.black));
        rulesArea.addKeyListener(this);
        historyPane = new NoWrapTextPane();
        grammarPanel.add(historyPane);
        scrollPane = new JScrollPane(historyPane, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        grammarPanel.add(scrollPane);
        messageArea = createTextArea(grammarPanel);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setVisible(false);
        messageArea.setEditable(false);
        // A null title array leaves the box empty, while loadPreset(0) below still reads index 0
        // of the other preset arrays.
        String[] presetTitles = presets.titles;
        if (presetTitles == null) {
            presetBox = new JComboBox();
        } else {
            presetBox = new JComboBox(presetTitles);
        }
        grammarPanel.add(presetBox);
        presetBox.addActionListener(this);
        resetButton = createButton("Reset", grammarPanel);
        clearButton = createButton("Clear", grammarPanel);
        previousButton = createButton("Pervious", grammarPanel);
        nextButton = createButton("Next", grammarPanel);
        progressBar = new JProgressBar(0, 100);
        grammarPanel.add(progressBar);
        progressBar.setForeground(Color.green);
        substitutionLabel = createLabel("Generation: Substitution String", grammarPanel);
        // Colors and fonts are applied before the first preset is loaded, and validation runs
        // last, so any error background it sets is not overwritten.
        applyColors();
        applyFont();
        loadPreset(0);
        try {
            // A rejected preset only shows its message here; the exception is dropped so
            // construction completes.
            validateInputs();
        } catch (Exception e) {
        }

        // one named style per color for the multi-colored text
        styledDocument = historyPane.getStyledDocument();
        // Style names are consecutive integers across the three palettes; with 7 rainbow colors
        // and 5 age colors, styles "0" to "6" are rainbow, "7" to "11" are age, and the embedded
        // colors start at "12".
        for (int i = 0; i < ColorSettingsPanel.rainbowColors.length; i++) {
            Style s = historyPane.addStyle(String.valueOf(i), null);
            StyleConstants.setForeground(s, ColorSettingsPanel.rainbowColors[i]);
        }
        for (int i = 0; i < ColorSettingsPanel.ageColors.length; i++) {
            Style s = historyPane.addStyle(String.valueOf(ColorSettingsPanel.rainbowColors.length + i),
                    null);
            StyleConstants.setForeground(s, ColorSettingsPanel.ageColors[i]);
        }
        for (int i = 0; i < ColorSettingsPanel.imbeddedColors.length; i++) {
            Style s = historyPane.addStyle(
                    String.valueOf(ColorSettingsPanel.rainbowColors.length
                                   + ColorSettingsPanel.ageColors.length
                                   + i),
                    null);
            StyleConstants.setForeground(s, ColorSettingsPanel.imbeddedColors[i]);
        }

        // Registered last, so a resize event cannot reach a half-built dialog.
        addComponentListener(new ResizeHandler(this));
    }

    /**
     * Recolors the history pane and its viewport from the fractal's current colors; the message
     * area always keeps the fixed error colors.
     */
    public void applyColors() {
        historyPane.setForeground(fractal.foregroundColor);
        historyPane.setBackground(fractal.backgroundColor);
        scrollPane.getViewport().setBackground(fractal.backgroundColor);
        messageArea.setBackground(errorColor);
        messageArea.setForeground(Color.BLACK);
    }

    /**
     * Without a font, nothing is resized or refonted.
     */
    public void applyFont() {
        if (fractal.font == null) {
            return;
        }
        // Resizes to the same 55-by-32 character size as the constructor, so a new font size also
        // changes the window size.
        setSize(fractal.charWidth * 55, fractal.lineHeight * 32);
        // The axiom, rules and history use a bold monospaced face at the fractal's font size, so
        // symbols in successive substitution strings line up by column.
        Font mono = new Font("Monospaced", Font.BOLD, fractal.fontSize);
        generationLabel.setFont(fractal.font);
        presetLabel.setFont(fractal.font);
        substitutionLabel.setFont(fractal.font);
        initialAngleLabel.setFont(fractal.font);
        initialAngleField.setFont(fractal.font);
        turnAngleLabel.setFont(fractal.font);
        turnAngleField.setFont(fractal.font);
        shrinkageLabel.setFont(fractal.font);
        shrinkageField.setFont(fractal.font);
        axiomLabel.setFont(fractal.font);
        axiomField.setFont(mono);
        rulesLabel.setFont(fractal.font);
        rulesArea.setFont(mono);
        historyPane.setFont(mono);
        messageArea.setFont(fractal.font);
        content.setFont(fractal.font);
        clearButton.setFont(fractal.font);
        resetButton.setFont(fractal.font);
        previousButton.setFont(fractal.font);
        nextButton.setFont(fractal.font);
        presetBox.setFont(fractal.font);
        tabs.setFont(fractal.font);
        colorPanel.applyFont(fractal.font); // pass the font on to the color tab
    }

    public void layoutComponents() {
        // Does nothing until Fractal.initialized is set, because the font metrics and sizes below
        // depend on it.
        if (!Fractal.initialized) {
            return;
        }
        // The tabs fill the whole content pane; both tab panels are then sized to the tabs minus
        // the frame's insets.
        Dimension cs = content.getSize();
        tabs.setBounds(0, 0, cs.width, cs.height);
        Insets insets = getInsets();
        int contentWidth = tabs.getWidth() - insets.left - insets.right;
        int contentHeight = tabs.getHeight() - insets.top - insets.bottom;
        grammarPanel.setBounds(0, 0, contentWidth, contentHeight);
        colorPanel.setBounds(0, 0, contentWidth, contentHeight);
        colorPanel.layoutComponents();
        // With lineHeight 16, each row is 24 pixels high and row tops are 30 pixels apart.
        int h = fractal.lineHeight + 8;
        int vd = h + 6; // vertical distance between tops of components
        int y = 12; // vertical upper left point for the first component
        int x = 12; // horizontal upper left point for the first component
        FontMetrics fontMetrics = content.getFontMetrics(fractal.font);
        // Each label is its text width plus one character wide; the control beside it starts 12
        // pixels to the right and stretches to a 12-pixel right margin.
        int w = fontMetrics.stringWidth(presetLabel.getText()) + fractal.charWidth;
        presetLabel.setBounds(x, y, w, h);
        x += w;
        x += 12; //indent 12pixels
        w = contentWidth - x - 12; // right margin of 12.
        presetBox.setBounds(x, y, w, h);
        presetBox.validate();
        y += vd;
        // All three number fields share this six-character width.
        int initialAngleFieldWidth = fractal.charWidth * 6;
        int initialAngleLabelWidth = fontMetrics.stringWidth(initialAngleLabel.getText())
                                     + fractal.charWidth;
        int turnAngleLabelWidth = fontMetrics.stringWidth(turnAngleLabel.getText())
                                  + fractal.charWidth;
        int shrinkageLabelWidth = fontMetrics.stringWidth(shrinkageLabel.getText())
                                  + fractal.charWidth;
        // The two gaps split the width left after margins, three fields and three labels: with
        // contentWidth 600, fields of 48 and labels of 100, 80 and 80, the gap is
        // (600-24-144-260)/2 = 86; a result under 3 falls back to 5.
        int gap = (contentWidth - 12 - 12 - initialAngleFieldWidth * 3 - initialAngleLabelWidth
                   - turnAngleLabelWidth - shrinkageLabelWidth) / 2;
        if (gap < 3) {
            gap = 5;
        }
        x = 12;
        initialAngleLabel.setBounds(x, y, initialAngleLabelWidth, h);
        x += initialAngleLabelWidth;
        initialAngleField.setBounds(x, y, initialAngleFieldWidth, h);
        x += initialAngleFieldWidth;
        x += gap;
        turnAngleLabel.setBounds(x, y, turnAngleLabelWidth, h);
        x += turnAngleLabelWidth;
        turnAngleField.setBounds(x, y, initialAngleFieldWidth, h);
        x += initialAngleFieldWidth;
        x += gap;
        shrinkageLabel.setBounds(x, y, shrinkageLabelWidth, h);
        x += shrinkageLabelWidth;
        shrinkageField.setBounds(x, y, initialAngleFieldWidth, h);
        // The third row, at y 12 + 2*vd, holds the axiom; rows below are placed from the bottom
        // edge upward.
        x = 12;
        y += vd;
        w = fontMetrics.stringWidth(axiomLabel.getText()) + fractal.charWidth;
        axiomLabel.setBounds(x, y, w, h);
        x += w;
        x += 12;
        w = contentWidth - x - 12;
        axiomField.setBounds(x, y, w, h);
        x = 12;
        // The 6-pixel progress bar sits 12 pixels above the bottom; for contentHeight 480 its top
        // is at y 462.
        y = contentHeight - 6 - 12;
        progressBar.setBounds(x, y, contentWidth - 24, 6);
        y -= vd;
        w = (contentWidth - 72) / 3; // three buttons in a row, with a gap of 24 pixels between them
        x = 12;
        resetButton.setBounds(x, y - vd, w, h); // one row above the clear button
        clearButton.setBounds(x, y, w, h);
        x += w;
        x += 24;
        previousButton.setBounds(x, y, w, h);
        x += w;
        x += 24;
        nextButton.setBounds(x, y, w, h);
        // the scroll pane with the substitution strings
        int listHeight = fractal.lineHeight * 4 + vd;
        x = 12;
        w = contentWidth - 24;
        y -= vd; //back up for the label, and a half space between text box top.
        y -= (12 + listHeight); //back up for rules list.
        // Continuing the 480-high example, the buttons are at 432, the reset button at 402, and
        // the history list spans 296 to 390, leaving 12 pixels above the reset row.
        scrollPane.setBounds(x, y, w, listHeight);
        int listTop = y;
        // The caption and the generation counter share the row above the list, splitting its width
        // into halves.
        substitutionLabel.setBounds(x, y - h, w / 2, h);
        y -= h;
        // x + w - w/2 puts the right half flush with the list's right edge even when w is odd.
        generationLabel.setBounds(x + w - w / 2, y, w / 2, h);
        generationLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        generationLabel.setForeground(Color.BLUE);
        w = fontMetrics.stringWidth(rulesLabel.getText()) + fractal.charWidth;
        x = 12;
        // The rules area starts on the fourth row and ends one row gap above the history caption;
        // in the example, from 102 with height 296 - 102 - 30 = 164.
        y = 12 + vd * 3;
        rulesLabel.setBounds(x, y, w, h);
        x += w;
        x += 12;
        w = contentWidth - x - 12;
        rulesArea.setBounds(x, y, w, listTop - y - vd);
        // The message area covers everything from the history list down to the bottom;
        // validateInputs hides those components whenever it shows this area.
        messageArea.setBounds(12, listTop, contentWidth - 24, contentHeight - listTop);
    }

    // ----------------- helper methods used by the constructor to create components --------------
    private static JLabel createLabel(String s, Container c) {
        // Adds the label to the container before returning it, so callers need only set its
        // bounds.
        JLabel label = new JLabel(s, SwingConstants.LEFT);
        c.add(label);
        return label;
    }

    /**
     * Each field also gets this dialog as key listener, so every key release revalidates all
     * inputs.
     */
    private JTextField createTextField(String s, Container c) {
        JTextField field = new JTextField(s, 30);
        c.add(field);
        field.setBackground(Color.WHITE);
        field.setForeground(Color.BLACK);
        field.setEditable(true);
        field.addKeyListener(this);
        return field;
    }

    /**
     * Button clicks are routed to actionPerformed, which tells them apart by identity.
     */
    private JButton createButton(String s, Container c) {
        JButton button = new JButton(s);
        c.add(button);
        button.addActionListener(this);
        return button;
    }

    /**
     * Used for both the rules area and the message area; callers set editing, wrapping and
     * listeners themselves.
     */
    private static JTextArea createTextArea(Container c) {
        JTextArea area = new JTextArea();
        c.add(area);
        return area;
    }

    // ---------------------------------------------------------
    private void loadPreset(int index) {
        // The combo box reports -1 when nothing is selected; any other index must exist in every
        // preset array.
        if (index < 0) {
            return; // nothing selected
        }
        initialAngleField.setText(presets.startAngles[index]);
        turnAngleField.setText(presets.turnAngles[index]);
        shrinkageField.setText(presets.scales[index]);
        axiomField.setText(presets.axioms[index]);
        rulesArea.setText(presets.rules[index]);
        colorPanel.setRainbowSelected(presets.nonIntersecting[index]);
    }

    /**
     * Checks the GUI for string errors, displays an error message, parses the input and sets the
     * drawing panel's values. Throws if any input is rejected.
     */
    private void validateInputs() throws Exception {
        // All highlights and hidden controls are reset first, so only the first failing field
        // below ends up marked.
        initialAngleField.setBackground(Color.WHITE);
        turnAngleField.setBackground(Color.WHITE);
        shrinkageField.setBackground(Color.WHITE);
        axiomField.setBackground(Color.WHITE);
        rulesArea.setBackground(Color.WHITE);
        scrollPane.setVisible(true);
        nextButton.setVisible(true);
        previousButton.setVisible(true);
        clearButton.setVisible(true);
        resetButton.setVisible(true);
        progressBar.setVisible(true);
        messageArea.setVisible(false);
        // Each inner block marks its own field and writes its own message, then throws; the outer
        // catch does the common hiding and rethrows, so checks stop at the first failure.
        try {
            try {
                // The parsed value is stored in drawingPanel before the range test, so a rejected
                // in-range-failing number remains there; text that does not parse throws
                // NumberFormatException into the same catch.
                drawingPanel.startAngle = new Double(initialAngleField.getText());
                if (drawingPanel.startAngle < 0 || drawingPanel.startAngle > 360) {
                    throw new Exception();
                }
            } catch (Exception e) {
                initialAngleField.setBackground(errorColor);
                messageArea.setText(
                        "The Initial Angle must be a number between 0.0 and 360.0 degrees,\n"
                        + "  where 0 means the turtle starts heading up,\n"
                        + "  90=right, 180=down, and 270=left.");
                throw new Exception();
            }
            try {
                // Accepts 0 to 180 inclusive.
                drawingPanel.turnAngle = new Double(turnAngleField.getText());
                if (drawingPanel.turnAngle < 0 || drawingPanel.turnAngle > 180) {
                    throw new Exception();
                }
            } catch (Exception e) {
                turnAngleField.setBackground(errorColor);
                messageArea.setText(
                        "The Turn Angle must be a number between 0.0 and 180.0 degrees,\n"
                        + "  Each '+' symbol will make a right turn by this angle.\n"
                        + "  Each '-' symbol will make a left turn by this angle.");
                throw new Exception();
            }
            try {
                // Accepts 0.01 to 100 inclusive; for example, 2 halves an aged | segment each
                // generation, per the message below.
                drawingPanel.segmentScale = new Double(shrinkageField.getText());
                if (drawingPanel.segmentScale < 0.01 || drawingPanel.segmentScale > 100) {
                    throw new Exception();
                }
            } catch (Exception e) {
                shrinkageField.setBackground(errorColor);
                messageArea.setText(
                        "Shrinkage must be a number between 0.01 and 100.0.\n"
                        + "Shrinkage effects the length of | symbols as they age.\n"
                        + "The | symbol is a terminal, so once it is added to a string, it remains in the string for all future generations.\n"
                        + "Every new | symbol moves the turtle the same distance as does every f, g, and h symbol.\n"
                        + "Every generation that a | symbol ages, its length is divided by the value of Shrinkage.\n"
                        + "Thus, a Shrinkage value > 1 makes older | symbols shorter, and a Shrinkage value < 1 makes older | symbols longer.");
                throw new Exception();
            }
            // validate the axiom
            try {
                // Spaces are stripped before the blank check, so an axiom of only spaces counts as
                // blank.
                drawingPanel.axiom = axiomField.getText();
                drawingPanel.axiom = drawingPanel.axiom.replace(" ", "");
                if (drawingPanel.axiom.length() < 1) {
                    throw new Exception("The Axiom is blank.");
                }
                // The axiom passes through the same symbol, '=' and bracket checks as each rule's
                // right side.
                validateSentence(drawingPanel.axiom, RuleType.AXIOM);
            } catch (Exception e) {
                axiomField.setBackground(errorColor);
                messageArea.setText("Rejected Axiom:" + drawingPanel.axiom + "\n"
                                    + e.getMessage()
                                    + "\n\n"
                                    + "The Axiom cannot be blank,\n"
                                    + "it contain variables: "
                                    + "the letters 'a' through 'z',\n"
                                    + "it can contain digits: '0' through '9'\n"
                                    + "and it can contain terminals: "
                                    + "'+', '-', '|', '[', and ']'.");
                throw new Exception();
            }
            // validate the rules
            try {
                parseRules(rulesArea.getText());
            } catch (Exception e) {
                rulesArea.setBackground(errorColor);
                messageArea.setText(e.getMessage() + "\n\n"
                                    + "Each Rule in the list must start with a single variable ( a letter 'a' through 'z')\n"
                                    + "The variable must be followed by an = symbol.\n"
                                    + "The right side of the = symbol can be blank, or it can be an expression of variables, digits, and terminals ('+', '-', '|', '[', and ']').");
                throw new Exception();
            }
        } catch (Exception e) {
            // The plain rethrow carries no message; callers only learn that validation failed,
            // while the reason stays in the message area.
            messageArea.setVisible(true);
            scrollPane.setVisible(false);
            nextButton.setVisible(false);
            previousButton.setVisible(false);
            clearButton.setVisible(false);
            resetButton.setVisible(false);
            progressBar.setVisible(false);
            throw new Exception();
        }
    }

    /**
     * Ignored while the window is hidden.
     */
    public void startGeneration(int n) {
        if (!isVisible()) {
            return;
        }
        showGeneration(n);
        // Only one generation thread is kept; the previous one is told to halt before its
        // replacement starts.
        if (generationThread != null) {
            generationThread.halt();
        }
        // Next and Previous stay disabled until something calls setButtonsEnabled(true).
        setButtonsEnabled(false);
        generationThread = new GenerationThread(n, foldController, this, drawingPanel);
        generationThread.start();
    }

    /**
     * Only Next and Previous are affected; Reset and Clear stay usable during a generation run.
     */
    public void setButtonsEnabled(boolean b) {
        nextButton.setEnabled(b);
        previousButton.setEnabled(b);
    }

    public void showGeneration(int n) {
        generationLabel.setText("Current Generation: " + n);
    }

    /**
     * Rewinds drawingPanel to generation 0 with no generated levels, then redraws from scratch.
     */
    public void reset() {
        // Both the state reset and startGeneration(0) happen even when validation fails; in that
        // case the values parsed before the failing field are used.
        drawingPanel.mouseState = 0;
        drawingPanel.stringLength = 0;
        drawingPanel.currentLevel = 0;
        drawingPanel.maxLevel = -1;
        try {
            validateInputs();
        } catch (Exception e) {
        }
        startGeneration(0);
    }

    // throws if anything is wrong with the rules
    private void parseRules(String s) throws Exception {
        // Every rule line ends at a '\n', including the last, which gets one appended below.
        String line;
        int beginIndex = 0;
        int lineNumber = 0;
        int ruleStringsIndex = 0;
        // remove the spaces from the rules
        s = s.replace(" ", "");
        // add a '\n' to the end of the string to insure that the last substitution rule is correctly found.
        s = s + '\n';
        // initialize rules equal to substitution rules equals the variable letters.
        for (char c = 'a'; c <= 'z'; c++) {
            // Starts with every variable mapped to itself, so a letter with no rule stays
            // unchanged through each generation; ruleStrings must hold at least 26 entries.
            drawingPanel.ruleStrings[ruleStringsIndex++] = String.valueOf(c);
        }
        // read the rules one by one, changing each sets equal to the right side of the rule.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n') {
                lineNumber++;
                line = s.substring(beginIndex, i);
                // a line needs at least a variable and an = symbol
                if (line.length() <= 1) {
                    // After spaces are removed, "a" alone is rejected here, but "a=" is accepted
                    // as a rule with an empty right side.
                    throw new Exception("Rejected Rule: Line " + lineNumber + " is blank.");
                }
                // Requires a lowercase variable followed directly by '='; "B=b" and "ab=b" are
                // both rejected.
                if (line.charAt(0) < 'a' || line.charAt(0) > 'z' || line.charAt(1) != '=') {
                    throw new Exception(
                            "Rejected Rule in line " + lineNumber + ".\n" + line);
                }
                ruleStringsIndex = line.charAt(0) - 'a'; // if rule is "b=[+b*g]", then rule[1] = "[+b*g]"
                // The right side replaces the default; if a letter has two rules, the later line
                // wins.
                drawingPanel.ruleStrings[ruleStringsIndex] = line.substring(2, line.length());
                try {
                    // Checking only the right side means a second '=' on the line is caught there.
                    validateSentence(drawingPanel.ruleStrings[ruleStringsIndex], RuleType.RULE);
                } catch (Exception e) {
                    throw new Exception("Rejected rule in line " + lineNumber + ".\n" + line + "\n" + e.getMessage());
                }
                // The next rule starts just after this newline.
                beginIndex = i + 1;
            }
        }
    }

    // throws if anything is wrong
    private static void validateSentence(String sentence, RuleType ruleType) throws Exception {
        // Throws on the first problem found, in this order: any '=', unequal bracket counts, then
        // the first character outside a-z, 0-9 and the five terminals.
        char c;
        // Callers pass text with no rule prefix, so any '=' at all is an error; the message
        // depends only on whether an axiom or a rule was passed.
        int equalsSymbolCount = countChar(sentence, '=');
        int i = 0;
        if (equalsSymbolCount > 0) {
            if (ruleType == RuleType.AXIOM) {
                throw new Exception("The Axiom cannot contain an = symbol.");
            } else {
                throw new Exception("Each rule must contain EXACTALY ONE = symbol.");
            }
        }
        // Only the counts are compared, so "][" passes this test.
        if (countChar(sentence, '[') != countChar(sentence, ']')) {
            throw new Exception(
                    "There must be the same number of open brackets, [, and close brackets, ].");
        }
        // Spaces were removed by the callers, so a space reaching here would be reported as an
        // illegal symbol.
        for (i = 0; i < sentence.length(); i++) {
            c = sentence.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '['
                  || c == ']' || c == '|' || c == '+' || c == '-')) {
                throw new Exception("Illegal symbol: '" + c + "'");
            }
        }
    }

    // utility method used by method validateSentence
    private static int countChar(String s, char c) {
        // Counts every occurrence of c by a linear scan; returns 0 for an empty string.
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }

    /**
     * Any I/O or security failure is reported in a dialog rather than thrown, and a cancelled
     * chooser writes nothing.
     */
    public void saveFile() {
        try {
            JFileChooser chooser = new JFileChooser();
            if (!(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)) {
                return;
            }
            File file = chooser.getSelectedFile();
            String name = file.getName();
            if (name == null) {
                return;
            }
            // The extension test ignores case, so "Tree.LSY" keeps its name while "tree" becomes
            // "tree.lsy".
            if (!name.toLowerCase().endsWith(".lsy")) {
                name += ".lsy";
            }
            // The file is rebuilt from the chooser's parent folder and the possibly extended name.
            String dir = file.getParent();
            File newFile = new File(dir + "/" + name);
            PrintWriter out = new PrintWriter(new FileWriter(newFile));
            // The header line is written first; openFile skips it, and each line after it uses a
            // key that openFile recognizes.
            out.println("Fractal Grower 2007.11");
            out.println("Initial_Angle=" + initialAngleField.getText());
            out.println("Turn_Angle=" + turnAngleField.getText());
            out.println("Delta_Step=" + shrinkageField.getText());
            out.println("Axiom=" + axiomField.getText());
            // The rules may span several lines; the closing brace is written on its own line so
            // openFile can find the end.
            out.println("Rules={" + rulesArea.getText() + "\n}");
            out.close();
            // PrintWriter keeps its write errors to itself until asked.
            if (out.checkError()) {
                throw new IOException("Could not write " + newFile);
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "IO Exception: " + ex.getMessage(), "Error",
                                          JOptionPane.ERROR_MESSAGE);
        } catch (SecurityException e) {
            JOptionPane.showMessageDialog(null, "Security Exception:\n" + "Java's Security Manager is not allowing FractalGrower\n"
                                          + "to access your Local disk drive and/or your Local printer.\n"
                                          + "This is because FractalGrower was started without these permissions\n"
                                          + "turned on.\n"
                                          + "The FractalGrower home page: http://fractalgrower.example/paper.html\n"
                                          + "Includes two links for starting FractalGrower.\n"
                                          + "Use the second link with the read/write permission if you\n"
                                          + "want to save, load or print\n\n", "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads only the keys that saveFile writes, then runs reset so the loaded fields are validated
     * and generation 0 is drawn.
     */
    public void openFile() {
        try {
            JFileChooser chooser = new JFileChooser();
            if (!(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)) {
                return;
            }
            // Reads the lines that saveFile writes; the first line and unknown lines are skipped.
            BufferedReader in = new BufferedReader(new FileReader(chooser.getSelectedFile()));
            String line;
            // Keys may come in any order; a key that appears twice keeps its last value.
            while ((line = in.readLine()) != null) {
                if (line.startsWith("Initial_Angle=")) {
                    initialAngleField.setText(line.substring("Initial_Angle=".length()));
                } else if (line.startsWith("Turn_Angle=")) {
                    turnAngleField.setText(line.substring("Turn_Angle=".length()));
                } else if (line.startsWith("Delta_Step=")) {
                    shrinkageField.setText(line.substring("Delta_Step=".length()));
                } else if (line.startsWith("Axiom=")) {
                    axiomField.setText(line.substring("Axiom=".length()));
                } else if (line.startsWith("Rules={")) {
                    // The rules run on to the line that holds only the closing brace.
                    String rules = line.substring("Rules={".length());
                    // For a saved rules text "a=b\nb=a", the lines "Rules={a=b", "b=a" and "}" are
                    // joined back into "a=b\nb=a"; without a closing line the rules run to the end
                    // of the file.
                    while ((line = in.readLine()) != null && !line.equals("}")) {
                        rules += "\n" + line;
                    }
                    rulesArea.setText(rules);
                }
            }
            in.close();
            // Like Clear: checks the new fields and draws generation 0.
            reset();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "IO Exception: " + ex.getMessage(), "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Any validation failure ends handling early through the empty catch, so no generation is
     * started for rejected input.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Object source = e.getSource();
            // Choosing a preset and pressing Reset both reload the selected preset, so Reset
            // discards the user's edits.
            if (source == presetBox || source == resetButton) {
                loadPreset(presetBox.getSelectedIndex());
                validateInputs();
                reset();
            } else if (source == clearButton) {
                // Clear keeps the current fields and redraws from generation 0.
                reset();
            } else if (source == nextButton) {
                // Next builds the generation after drawingPanel's current level, which the
                // generation thread is expected to update.
                validateInputs();
                startGeneration(drawingPanel.currentLevel + 1);
            } else if (source == previousButton) {
                // Previous does nothing at generation 0, so the level never goes below zero.
                if (drawingPanel.currentLevel <= 0) {
                    return;
                }
                validateInputs();
                startGeneration(drawingPanel.currentLevel - 1);
            }
        } catch (Exception err) {
        }
    }

    /**
     * Key presses and typed characters are ignored; only releases trigger validation.
     */
    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Validates after each key release so an error shows while typing, without starting a new
        // generation.
        try {
            validateInputs();
        } catch (Exception err) {
        }
    }
}
