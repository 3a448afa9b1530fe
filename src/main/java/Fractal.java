import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

/**
 * Shared settings for the whole program: the font and its metrics, the about window and the two
 * drawing colors.
 */
public class Fractal {
	public static boolean initialized = false;
	// fonts
	public Font font;
	public int fontSize = 14;
	public int defaultFontSize;
	public int lineHeight;
	public int charWidth;

	// about window
	public FractalFrame aboutWindow;

	// colors
	public Color foregroundColor = Color.white;
	public Color backgroundColor = Color.black;

	public static void main(String[] args) {
		// create application
		new Fractal();
	}

	// constructor
	public Fractal() {
		// local variables
		int size;
		FoldController controller;

		// set size of window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Keeps the window square and leaves 35 pixels of screen height; on a 1366x768 screen this
		// gives 733.
		size = Math.min(screenSize.width, screenSize.height - 35);
		if (size > 1024) size = 1024; // limit window size on large screens

		// create main controller
		controller = new FoldController(this, size, size);

		// create about frame
		this.aboutWindow = new FractalFrame(this, controller.getBounds());

		// layoutAll returns at once until this is set, so the layout run inside the FoldController
		// constructor does nothing and the real first layout is below.
		initialized = true;

		// now draw
		controller.layoutAll();
		controller.lSystemWindow.layoutComponents();
	}

}
