/*
 * Drives the paper-folding window through Swing as a user would. Each test starts a new program
 * instance, finds its main controller window, drawing panel and zoom label, and waits until the
 * first drawing has written a zoom value. It then clicks buttons and menu items on the event
 * thread and checks fields of the program's objects. The zoom label is written after drawing
 * rather than when a click happens, so checks on it poll with Ui.waitFor. Every window is disposed
 * after each test, so the next test's lookup can only find its own instance.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AbstractDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Paper folding mode and the main window, run as Fractal.main starts the program.
 */
public class FractalTest {
	/**
	 * The program instance, kept so the tests can check its about window, colours and font.
	 */
	private Fractal fractal;
	private FoldController controller;
	private DrawingPanel panel;
	private JLabel zoomLabel;

	@Before
	public void start() throws Exception {
		fractal = new Fractal();
		// Ui.controller returns the first displayable FoldController, and the previous test
		// disposed every window, so this is the window just created.
		controller = Ui.controller();
		panel = controller.fractalPanel;
		zoomLabel = controller.foldPanel.zoomLabel;
		// let the first drawing finish before a test looks at the zoom label
		Ui.waitFor(() -> zoomLabel.getText().startsWith("zoom: "));
		// A further pause after the label first shows a zoom, before any test starts clicking.
		Thread.sleep(300);
	}

	@After
	public void close() throws Exception {
		Ui.closeAll();
	}

	private void fold(String direction) throws Exception {
		Ui.click(Ui.button(controller.foldPanel, JButton.class, direction));
	}

	/**
	 * Rebuilds the text the label should show for the panel's current zoom: a zoom of 4.2 takes
	 * the one-decimal format and a zoom of 12 takes the no-decimal one.
	 */
	private String zoomText() {
		double zoom = panel.zoomFactor;
		return "zoom: " + (zoom < 10 ? DrawingPanel.ONE_DECIMAL : DrawingPanel.NO_DECIMAL).format(zoom) + "x";
	}

	@Test
	public void startOpensMainAndAboutWindows() throws Exception {
		FractalFrame about = fractal.aboutWindow;
		assertTrue(controller.isShowing());
		assertTrue(about.isShowing());
		Ui.click(Ui.button(about, JButton.class, "Ok"));
		// Ok both clears the program's reference and disposes the window, and the menu item then
		// creates and shows a new one.
		assertNull(fractal.aboutWindow);
		assertFalse(about.isDisplayable());
		Ui.click(Ui.menuItem(controller, "About Fractal Grower"));
		assertTrue(fractal.aboutWindow.isShowing());
	}

	@Test
	public void foldsRecordHistoryAndTurnsAndRefuseBadFolds() throws Exception {
		// Blanking the label first means the wait below passes only once a drawing made after
		// these folds has rewritten it.
		Ui.onEdt(() -> zoomLabel.setText(""));
		fold("Fold Right");
		fold("Fold Right");
		fold("Fold Left");
		assertEquals("(R90)(R90)(L90)", controller.foldPanel.historyLabel.getText());
		// copyOf compares only the first eight angles, exactly (delta 0), whatever the array's
		// full length.
		assertArrayEquals(new double[] {180, -90, 90, 90, 90, -90, -90, 90},
				Arrays.copyOf(panel.angles, 8), 0);
		Ui.waitFor(() -> zoomLabel.getText().matches("zoom: [0-9.]+x"));

		// Seventeen direct calls, with i running from 3 to 19, take the count from 3 to the limit
		// of 20 without clicking.
		for (int i = 3; i < 20; i++) {
			panel.foldPaper(90);
		}
		JButton right = Ui.button(controller.foldPanel, JButton.class, "Fold Right");
		assertTrue(Ui.messageOf(right::doClick).startsWith("This virtual paper may not be folded more than 20 times."));
		assertEquals(20, panel.foldCount);

		// The predicate accepts anything, so this is the first text field in the fold panel, the
		// angle field.
		JTextField angleField = Ui.find(controller.foldPanel, JTextField.class, f -> true);
		// The count is already at 20, yet each bad angle gets the angle message, so the angle is
		// checked before the fold limit.
		for (String angle : new String[] {"-1", "180.5", "ninety"}) {
			Ui.onEdt(() -> angleField.setText(angle));
			assertTrue(Ui.messageOf(right::doClick).startsWith("Fold angle must be a number"));
		}
		assertEquals(20, panel.foldCount);
	}

	@Test
	public void dragZoomsFitRedrawAndNewWork() throws Exception {
		fold("Fold Right");
		fold("Fold Left");
		fold("Fold Right");
		// Three folds must finish with a fitted zoom above 2 and a matching label; that zoom is
		// kept for comparison later.
		Ui.waitFor(() -> zoomLabel.getText().equals(zoomText()) && panel.zoomFactor > 2);
		Thread.sleep(300);
		double fitted = panel.zoomFactor;

		// The dragged box spans a quarter of the panel's width and height, so the new zoom must be
		// more than 1.5 times the fitted one.
		Ui.drag(panel, panel.width / 4, panel.height / 4, panel.width / 2, panel.height / 2);
		Ui.waitFor(() -> panel.dragState == 0 && zoomLabel.getText().equals(zoomText()));
		assertTrue(panel.zoomFactor > fitted * 1.5);

		Ui.click(Ui.menuItem(controller, "Fit Current View to Screen"));
		// Fitting must give back exactly the earlier zoom, so an exact comparison is used.
		Ui.waitFor(() -> panel.zoomFactor == fitted);
		// A press and release at one point, with no drag, must leave the zoom unchanged.
		Ui.pressAndRelease(panel, panel.width / 3, panel.height / 3);
		Ui.waitFor(() -> panel.dragState == 0);
		assertEquals(fitted, panel.zoomFactor, 0);

		double zoomed = panel.zoomFactor;
		// The blanking and the Redraw click run in one event-thread task, so only the redraw can
		// write the label the wait expects.
		Ui.onEdt(() -> {
			zoomLabel.setText("");
			Ui.menuItem(controller, "Redraw Current View").doClick();
		});
		Ui.waitFor(() -> zoomLabel.getText().equals(zoomText()));
		assertEquals(zoomed, panel.zoomFactor, 0);

		// New resets both the fold count and the history text.
		Ui.click(Ui.menuItem(controller, "New"));
		assertEquals(0, panel.foldCount);
		assertEquals("", controller.foldPanel.historyLabel.getText());
	}

	@Test
	public void viewMenuSetsDelayBackgroundAndFont() throws Exception {
		Ui.click(Ui.menuItem(controller, "No Delay"));
		assertEquals(0, controller.delaySetting);
		Ui.click(Ui.menuItem(controller, "Add five milliseconds per segment"));
		assertEquals(5, controller.delaySetting);

		Ui.click(Ui.menuItem(controller, "White"));
		assertEquals(Color.white, fractal.backgroundColor);
		assertEquals(Color.black, fractal.foregroundColor);
		Ui.click(Ui.menuItem(controller, "Black"));
		assertEquals(Color.black, fractal.backgroundColor);
		assertEquals(Color.white, fractal.foregroundColor);

		// Huge adds 4 to the default font size and applies the font to the menus. The fold panel
		// grows to lineHeight + 8, and the drawing panel starts right below it.
		Ui.click(Ui.menuItem(controller, "Huge"));
		assertEquals(fractal.defaultFontSize + 4, fractal.font.getSize());
		assertEquals(fractal.font, Ui.menuItem(controller, "New").getFont());
		assertEquals(fractal.lineHeight + 8, controller.foldPanel.getHeight());
		assertEquals(controller.foldPanel.getHeight(), panel.getY());
	}

	// reads the page under the document's read lock, since it loads on another thread
	private static boolean heading(JEditorPane page, String title) {
		// A one-element array lets the lambda hand the text back out.
		String[] text = new String[1];
		((AbstractDocument) page.getDocument()).render(() -> text[0] = page.getText());
		// (?s) lets .* run across lines, and quote makes the parentheses and colons in titles
		// match literally.
		return text[0].matches("(?s).*<h1>\\s*" + Pattern.quote(title) + "\\s*</h1>.*");
	}

	@Test
	public void helpItemsShowTheirPagesAndFollowLocalLinks() throws Exception {
		String[] items = {"Constructing The Dragon", "Cross-Scale Self-Similarity and Crinkliness",
			"Chasing the Dragon", "Other Paper Folding Fractals", "L-Systems: Quick Rules (For kidz only)",
			"L-System Grammer Rules"};
		for (String item : items) {
			Ui.click(Ui.menuItem(controller, item));
			HelpWindow help = null;
			// If more than one help window is showing, the last one found is used.
			for (Window w : Window.getWindows()) {
				if (w instanceof HelpWindow && w.isShowing()) {
					help = (HelpWindow) w;
				}
			}
			JEditorPane page = Ui.find(help, JEditorPane.class, p -> true);
			Ui.waitFor(() -> heading(page, item));
			assertFalse(page.getText().contains("Exception"));

			// Resolved against the current page: the Grammer page links to other.html, and every
			// other page links to L-system-rules.html.
			URL local = new URL(page.getPage(), item.startsWith("L-System Grammer") ? "other.html" : "L-system-rules.html");
			String linked = item.startsWith("L-System Grammer") ? "Other Paper Folding Fractals" : "L-System Grammer Rules";
			Ui.onEdt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, local)));
			Ui.waitFor(() -> heading(page, linked));
			assertEquals(local, page.getPage());
			// Activating a link to another host must leave the shown page unchanged.
			URL remote = new URL("http://www.university.example/construct.html");
			Ui.onEdt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, remote)));
			assertEquals(local, page.getPage());
			// Disposing the window makes the next item's scan find only its new help window.
			Ui.onEdt(help::dispose);
		}
	}
}
