/*
 * Tests the L-system dialog, which Fractal.main opens and the Fractal menu switches on. Before
 * each test, the per-segment delay is set to zero, L-System mode is chosen and the test waits for
 * Next to be enabled. Every helper that starts drawing waits for Next again, which the tests use
 * as the sign that a generation has finished. Fields are found by their tooltips. Typing sends a
 * key release so the dialog's input check runs. Colour and file choosers are answered through
 * Ui.dialogOf. The static colour tables in ColorSettingsPanel are copied when the test object is
 * built and restored in close, because the colour test changes them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * L-system mode, run as Fractal.main starts the program and switched on from the Fractal menu.
 */
public class LSystemTest {
	// the tooltips that tell the fields apart
	private static final String ANGLE = "Turtle Start Direction (0=up, 90=right, 180=down, 270=left).";
	private static final String TURN = "Turn Angle between 0 and 180 of each + & - symbol.";
	private static final String SHRINKAGE = "Shrinkage of | symbol with each generation.";
	private static final String AXIOM = "Start string of your L-system.";
	private static final String RULES = "Add substitution rules, one per line.";

	/**
	 * JUnit gives each test an empty directory and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit builds a new test object for each test, so these copies are taken before that test
	 * changes any colour.
	 */
	private final Color[] ageColors = ColorSettingsPanel.ageColors.clone();
	private final Color[] imbeddedColors = ColorSettingsPanel.imbeddedColors.clone();
	private FoldController controller;
	private LSystemDialog dialog;
	private DrawingPanel2 panel;
	private JComboBox presetBox;
	private JButton next;

	@Before
	public void start() throws Exception {
		new Fractal();
		controller = Ui.controller();
		// Zero delay, where the View menu's other choice adds five milliseconds per segment, keeps
		// each generation's drawing short.
		controller.delaySetting = 0;
		dialog = controller.lSystemWindow;
		panel = dialog.drawingPanel;
		presetBox = dialog.presetBox;
		next = Ui.button(dialog, JButton.class, "Next");
		Ui.click(Ui.menuItem(controller, "L-System"));
		Ui.waitFor(next::isEnabled);
	}

	@After
	public void close() throws Exception {
		// Copying into the same static arrays, rather than replacing them, restores the colours
		// for any code that holds those array references.
		System.arraycopy(ageColors, 0, ColorSettingsPanel.ageColors, 0, ageColors.length);
		System.arraycopy(imbeddedColors, 0, ColorSettingsPanel.imbeddedColors, 0, imbeddedColors.length);
		Ui.closeAll();
	}

	// clicks and waits until the generation it starts is drawn
	private void press(String text) throws Exception {
		Ui.click(Ui.button(dialog, JButton.class, text));
		Ui.waitFor(next::isEnabled);
	}

	private void view(String item) throws Exception {
		Ui.click(Ui.menuItem(controller, item));
		Ui.waitFor(next::isEnabled);
	}

	private void choose(String preset) throws Exception {
		// setSelectedItem runs the combo box's listeners, which load the preset and start drawing
		// it.
		Ui.onEdt(() -> presetBox.setSelectedItem(preset));
		Ui.waitFor(next::isEnabled);
	}

	private JTextComponent field(String tooltip) {
		// Returns the first component whose tooltip matches, searching depth first.
		return Ui.find(dialog, JTextComponent.class, f -> tooltip.equals(f.getToolTipText()));
	}

	// types into a field as a user does: the check runs on key release
	private void type(String tooltip, String text) throws Exception {
		JTextComponent f = field(tooltip);
		Ui.onEdt(() -> {
			f.setText(text);
			// dispatchEvent delivers the key release at once on the event thread, so the check's
			// result can be seen as soon as onEdt returns.
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
	}

	private void assertFields(String... texts) {
		// Expected texts come in this order: angle, turn, shrinkage, axiom, rules.
		String[] tooltips = {ANGLE, TURN, SHRINKAGE, AXIOM, RULES};
		for (int i = 0; i < tooltips.length; i++) {
			assertEquals(texts[i], field(tooltips[i]).getText());
		}
	}

	private String generationLabel() {
		return Ui.find(dialog, JLabel.class, l -> l.getText().startsWith("Current Generation")).getText();
	}

	// the colours in the drawing panel's image
	private Set<Integer> colors() throws Exception {
		// Paints the panel into an offscreen RGB image on the event thread.
		BufferedImage image = new BufferedImage(panel.width, panel.height, BufferedImage.TYPE_INT_RGB);
		Ui.onEdt(() -> {
			Graphics g = image.getGraphics();
			panel.paint(g);
			g.dispose();
		});
		Set<Integer> colors = new HashSet<>();
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// The mask drops the alpha bits so colours compare as plain RGB.
				colors.add(image.getRGB(x, y) & 0xffffff);
			}
		}
		// Black is removed, so an empty set means the panel painted nothing but black.
		colors.remove(0);
		return colors;
	}

	private static int rgb(Color c) {
		return c.getRGB() & 0xffffff;
	}

	private void pickColor(JButton button, Color color) throws Exception {
		// dialogOf opens the chooser asynchronously. Setting the colour and pressing OK happen in
		// one event-thread task.
		JDialog chooser = Ui.dialogOf(button::doClick);
		Ui.onEdt(() -> {
			Ui.find(chooser, JColorChooser.class, c -> true).setColor(color);
			Ui.button(chooser, JButton.class, "OK").doClick();
		});
	}

	// picks the file in the file chooser that the File menu item opens, then waits for the item's action
	private void chooseFile(String item, File file) throws Exception {
		JDialog chooser = Ui.dialogOf(Ui.menuItem(controller, item)::doClick);
		Ui.onEdt(() -> {
			JFileChooser files = Ui.find(chooser, JFileChooser.class, c -> true);
			files.setSelectedFile(file);
			files.approveSelection();
		});
		// An empty task returns only after the event thread has handled everything queued before
		// it, including the item's action once the chooser closes.
		Ui.onEdt(() -> {});
	}

	// saves with File > Save L-System... under the name typed in the file chooser
	private File save(String name) throws Exception {
		// The folder is emptied first, so the only file left afterwards is the new one, whatever
		// name the program gave it.
		for (File old : folder.getRoot().listFiles()) {
			old.delete();
		}
		chooseFile("Save L-System...", new File(folder.getRoot(), name));
		return folder.getRoot().listFiles()[0];
	}

	@Test
	public void lSystemMenuOpensTheFernAndPaperFoldingHidesIt() throws Exception {
		assertTrue(dialog.isShowing());
		assertTrue(panel.isShowing());
		assertEquals("Fern", presetBox.getSelectedItem());
		assertEquals("Current Generation: 0", generationLabel());
		assertEquals("0: f\n", dialog.historyPane.getText());
		assertFalse(colors().isEmpty());

		Ui.click(Ui.menuItem(controller, "Paper Folding Fractal"));
		assertFalse(dialog.isVisible());
		assertFalse(panel.isVisible());
		assertTrue(controller.fractalPanel.isShowing());
	}

	@Test
	public void choosingAPresetLoadsItsFieldsAndDrawsGenerationZero() throws Exception {
		// Stepping past generation 0 first shows that choosing a preset goes back to generation 0.
		press("Next");
		choose("Koch Island");
		assertFields("90", "60", "1", "f++f++f", "f=af-cf++f-af\na=\nc=");
		assertEquals("Current Generation: 0", generationLabel());
		assertEquals("0: f++f++f\n", dialog.historyPane.getText());
		assertEquals(60, panel.turnAngle, 0);

		// chosen while Next is still expanding Fern's rules: the halted level is not kept
		choose("Fern");
		// Holds the thread started from inside the listener, so the test can wait for it and join
		// it.
		Thread[] chooser = new Thread[1];
		// Runs on the thread that sets the value. When that value is 5, it blocks that thread
		// until the preset change has taken effect, plus 200 ms, so Koch Island is loaded while
		// Fern's level is still being built. The null check makes this happen only once.
		dialog.progressBar.addChangeListener(e -> {
			// 5 is set on the generation thread once the rules are expanded
			if (dialog.progressBar.getValue() == 5 && chooser[0] == null) {
				// A separate thread sets the preset, so the listener can wait while the change
				// happens.
				chooser[0] = new Thread(() -> presetBox.setSelectedItem("Koch Island"));
				chooser[0].start();
				try {
					Ui.waitFor(() -> generationLabel().equals("Current Generation: 0"));
					Thread.sleep(200);
				} catch (Exception err) {
					// A ChangeListener cannot throw checked exceptions, so they are wrapped.
					throw new AssertionError(err);
				}
			}
		});
		Ui.click(next);
		Ui.waitFor(() -> chooser[0] != null);
		chooser[0].join();
		Ui.waitFor(next::isEnabled);
		// The halted level must not count: the maximum level stays 0 and only Koch Island's
		// generation 0 is in the history.
		assertEquals(0, panel.maxLevel);
		assertEquals("0: f++f++f\n", dialog.historyPane.getText());
	}

	@Test
	public void nextAndPerviousStepTheGeneration() throws Exception {
		choose("Dragon Curve");
		press("Next");
		press("Next");
		assertEquals("Current Generation: 2", generationLabel());
		// With the rules f=f-h and h=f+h, generation 1 is f-h, and generation 2 is f-h followed by
		// -, then f+h.
		assertEquals("0: f\n1: f-h\n2: f-h-f+h\n", dialog.historyPane.getText());
		press("Pervious");
		assertEquals("Current Generation: 1", generationLabel());
		assertEquals(1, panel.currentLevel);
		press("Pervious");
		// A Pervious press at generation 0 leaves the generation at 0.
		press("Pervious");
		assertEquals("Current Generation: 0", generationLabel());
		assertEquals(0, panel.currentLevel);
	}

	@Test
	public void clearKeepsTheEditedFieldsAndResetReloadsThePreset() throws Exception {
		press("Next");
		type(AXIOM, "f+f");
		// Clear restarts at generation 0 but keeps the typed axiom, while Reset brings back Fern's
		// axiom f.
		press("Clear");
		assertEquals("Current Generation: 0", generationLabel());
		assertEquals("0: f+f\n", dialog.historyPane.getText());
		press("Reset");
		assertEquals("f", field(AXIOM).getText());
		assertEquals("0: f\n", dialog.historyPane.getText());
	}

	@Test
	public void inputChecksRejectBadFieldsAndAcceptValidEdits() throws Exception {
		// Each case gives the field's tooltip, the rejected text and the start of the expected
		// message.
		String[][] cases = {
			{ANGLE, "361", "The Initial Angle must be a number between 0.0 and 360.0"},
			{ANGLE, "-1", "The Initial Angle must be"},
			{TURN, "180.1", "The Turn Angle must be a number between 0.0 and 180.0"},
			{TURN, "x", "The Turn Angle must be"},
			{SHRINKAGE, "0.009", "Shrinkage must be a number between 0.01 and 100.0."},
			{SHRINKAGE, "100.5", "Shrinkage must be"},
			{AXIOM, "  ", "Rejected Axiom:\nThe Axiom is blank."},
			{AXIOM, "f=f", "Rejected Axiom:f=f\nThe Axiom cannot contain an = symbol."},
			{AXIOM, "[f]]", "Rejected Axiom:[f]]\nThere must be the same number of open brackets"},
			{AXIOM, "fF", "Rejected Axiom:fF\nIllegal symbol: 'F'"},
			{RULES, "F=f", "Rejected Rule in line 1.\nF=f"},
			{RULES, "f=f\nh", "Rejected Rule: Line 2 is blank."},
			{RULES, "f=f\nhf", "Rejected Rule in line 2.\nhf"},
			{RULES, "f=f=f", "Rejected rule in line 1.\nf=f=f\nEach rule must contain EXACTALY ONE = symbol."},
			{RULES, "f=f*", "Rejected rule in line 1.\nf=f*\nIllegal symbol: '*'"},
		};
		// The message area is the first text area that cannot be edited.
		JTextArea message = Ui.find(dialog, JTextArea.class, a -> !a.isEditable());
		for (String[] c : cases) {
			// The current text is saved so the field can be put back after each rejection.
			String before = field(c[0]).getText();
			type(c[0], c[1]);
			assertTrue(c[1], message.isVisible());
			assertTrue(c[1] + ": " + message.getText(), message.getText().startsWith(c[2]));
			// While an input is rejected, Next is hidden and the history pane is not showing.
			// Putting the old text back hides the message and shows Next again.
			assertFalse(next.isVisible());
			assertFalse(dialog.historyPane.isShowing());
			type(c[0], before);
			assertFalse(message.isVisible());
			assertTrue(next.isVisible());
		}
		type(TURN, "45");
		type(RULES, "f=f-f");
		assertFalse(message.isVisible());
		assertEquals(45, panel.turnAngle, 0);
		// Valid edits reach the panel at once. ruleStrings is indexed by letter minus 'a', so the
		// rule for f is at index 5.
		assertEquals("f-f", panel.ruleStrings['f' - 'a']);
	}

	@Test
	public void levelAndLengthLimitsAreReported() throws Exception {
		// The rule f=f keeps every generation at the single symbol f, so 27 presses are quick. The
		// 28th press reports the level limit and leaves the generation at 27.
		type(RULES, "f=f");
		for (int level = 1; level <= 27; level++) {
			press("Next");
		}
		assertEquals("Software limitation reached:\n Maximum level is: 28", Ui.messageOf(next::doClick));
		Ui.waitFor(next::isEnabled);
		assertEquals("Current Generation: 27", generationLabel());

		// The rule replaces g with 1500 g's. From the axiom g, generation 1 has 1500 symbols, and
		// generation 2 would have 1500 × 1500 = 2,250,000, which is over the 2,000,000 limit.
		StringBuilder rule = new StringBuilder("g=");
		for (int i = 0; i < 1500; i++) {
			rule.append('g');
		}
		type(AXIOM, "g");
		type(RULES, rule.toString());
		press("Clear");
		press("Next");
		assertEquals("Software limit reached:\nThe resulting substitution string is longer than 2000000 characters.",
				Ui.messageOf(next::doClick));
		Ui.waitFor(next::isEnabled);
		assertEquals("Current Generation: 1", generationLabel());
	}

	@Test
	public void dragZoomsFitRefitsAndRedrawDraws() throws Exception {
		choose("Dragon Curve");
		press("Next");
		press("Next");
		double fitted = panel.scale;
		Ui.drag(panel, panel.width / 4, panel.height / 4, panel.width / 2, panel.height / 2);
		Ui.waitFor(next::isEnabled);
		assertTrue(panel.scale > fitted * 1.5);
		double zoomed = panel.scale;

		// clearAndRedraw leaves the image all black. Redraw must paint again at the zoomed scale.
		Ui.onEdt(panel::clearAndRedraw);
		assertTrue(colors().isEmpty());
		view("Redraw Current View");
		assertFalse(colors().isEmpty());
		assertEquals(zoomed, panel.scale, 0);

		view("Fit Current View to Screen");
		assertEquals(fitted, panel.scale, 0);
		// A click without a drag keeps the fitted scale and the current generation.
		Ui.pressAndRelease(panel, panel.width / 3, panel.height / 3);
		Ui.waitFor(next::isEnabled);
		assertEquals(fitted, panel.scale, 0);
		assertEquals("Current Generation: 2", generationLabel());
	}

	@Test
	public void colorTabDecidesTheSegmentColors() throws Exception {
		JRadioButton variables = Ui.button(dialog.colorPanel, JRadioButton.class,
				"Color f and h segments by imbedded variables:");
		// The preset decides the colour mode: Bush does not use the rainbow, and Dragon Curve
		// does.
		choose("Bush");
		assertFalse(dialog.colorPanel.rainbowSelected);
		choose("Dragon Curve");
		assertTrue(dialog.colorPanel.rainbowSelected);
		assertTrue(colors().contains(rgb(ColorSettingsPanel.rainbowColors[0])));

		Ui.click(variables);
		assertFalse(dialog.colorPanel.rainbowSelected);
		Color picked = new Color(10, 20, 30);
		// The first button with a white background is given the new colour. After a redraw, that
		// colour appears and rainbowColors[0] does not.
		pickColor(Ui.find(dialog.colorPanel, JButton.class, b -> b.getBackground().equals(Color.white)), picked);
		view("Redraw Current View");
		assertTrue(colors().contains(rgb(picked)));
		assertFalse(colors().contains(rgb(ColorSettingsPanel.rainbowColors[0])));

		choose("Fern");
		Color age = new Color(40, 50, 60);
		// ageColors holds the colours from before this test, so this finds the button for the
		// first age colour. The next generation must contain the new colour.
		pickColor(Ui.find(dialog.colorPanel, JButton.class, b -> b.getBackground().equals(ageColors[0])), age);
		press("Next");
		assertTrue(colors().contains(rgb(age)));
	}

	@Test
	public void saveWritesTheLsyFileAndIsRefusedInPaperFolding() throws Exception {
		choose("Dragon Curve");
		// Saving adds .lsy when the name has no extension, and keeps a typed .LSY as it is.
		File saved = save("dragon");
		assertEquals("dragon.lsy", saved.getName());
		assertEquals("Fractal Grower 2007.11\nInitial_Angle=0\nTurn_Angle=90\nDelta_Step=1.0\nAxiom=f\n"
				+ "Rules={f=f-h\nh=f+h\n}\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		// The earlier file is deleted by save, so this checks only the second file's name.
		assertEquals("dragon.LSY", save("dragon.LSY").getName());

		Ui.click(Ui.menuItem(controller, "Paper Folding Fractal"));
		// In paper-folding mode, both Open and Save show the same refusal message.
		for (String item : new String[] {"Open L-System...", "Save L-System..."}) {
			assertEquals("Open and Save commands can only be used when the full L-System mode is selected from the Fractal menu",
					Ui.messageOf(Ui.menuItem(controller, item)::doClick));
		}
	}

	@Test
	public void openReadsBackASavedLSystem() throws Exception {
		choose("Dragon Curve");
		// An edited axiom and rules, including the empty rule g=, are saved. Another preset is
		// then loaded and stepped, so that Open has to restore everything.
		type(AXIOM, "f+h");
		type(RULES, "f=f-h\nh=f+h\ng=");
		File saved = save("edited");
		choose("Fern");
		press("Next");

		chooseFile("Open L-System...", saved);
		Ui.waitFor(next::isEnabled);
		// After Open, the shrinkage reads 1.0, the value as written in the file, while the Koch
		// Island preset showed 1.
		assertFields("0", "90", "1.0", "f+h", "f=f-h\nh=f+h\ng=");
		assertEquals("Current Generation: 0", generationLabel());
		assertEquals("0: f+h\n", dialog.historyPane.getText());
		assertEquals(90, panel.turnAngle, 0);
	}
}
