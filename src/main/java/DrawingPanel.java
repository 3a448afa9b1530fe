import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * Shows the paper folding fractal and lets the user drag out a zoom rectangle.
 */
final class DrawingPanel extends JPanel implements MouseListener,
		MouseMotionListener {
	public static double degToRad = Math.PI / 180.0; // conversion factor
	private boolean initialized = false;
	private DrawThread worker; // subprocess

	Fractal app; // application
	FoldController window; // window
	Graphics graphics; // graphics context for canvas
	private BufferedImage image; // pixel buffer for canvas
	Graphics2D imageGraphics; // pixel buffer for drawing the fractal

	int width; // dimensions of panel
	int height;

	// fractal data
	int foldCount; // number of folds for the current fractal
	private double lastFold; // angle of last fold for current fractal
	/**
	 * Room for 2^20 = 1048576 values, the count after the 20-fold limit, plus 4 spare.
	 */
	double[] angles = new double[1048580];
	double baseLength; // on-screen length of the whole curve at zoom 1
	double zoomFactor; // amount of zoom for each recursion level
	double segmentLength; // pixel length of one segment
	double originX, originY, minX, minY, maxX, maxY; // coordinates for current
														// view of fractal

	// mouse tracking data
	int pressX, pressY, dragX, dragY; // mouse position
	/**
	 * 0 is idle, 1 means the button is pressed here, and 2 means a zoom rectangle is complete and
	 * handed to the drawing.
	 */
	int dragState = 0; // state of mouse

	// number formats for displayed values
	static final NumberFormat ONE_DECIMAL = new DecimalFormat("0.0");
	static final NumberFormat NO_DECIMAL = new DecimalFormat("0");

	public DrawingPanel(Fractal app, FoldController window) {
		super();

		// set basic attributes
		this.app = app;
		this.window = window; // window this panel is part of
		this.setLayout(null);
		// Needs window.foldPanel to exist already, since reset() clears its history label.
		reset(); // set default fractal

		// add event listeners for the canvas
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	// sub routine to initialize background buffer used for final image
	public final void initBuffers() {
		Dimension drawingSize = this.getSize();
		this.width = drawingSize.width;
		this.height = drawingSize.height;

		if (imageGraphics != null) {
			imageGraphics.dispose();
		}
		if (graphics != null) {
			graphics.dispose();
		}

		// A new buffer is sized to the panel on every layout; the previous Graphics objects are
		// disposed first.
		this.image = new BufferedImage(this.width, this.height,
				BufferedImage.TYPE_INT_RGB);
		this.imageGraphics = this.image.createGraphics();
		// Draws straight to the screen; it is used for the zoom rectangle and for refresh.
		graphics = this.getGraphics();

		// set backgrounds
		graphics.setColor(app.backgroundColor);
		graphics.fillRect(0, 0, width, height);
		imageGraphics.setColor(app.backgroundColor);
		imageGraphics.fillRect(0, 0, width, height);

		// set default fractal size
		this.baseLength = height / 2.1;

		// tamper check on the copyright notice
		String notice = "Copyright 1996 - 2007, Jane Mason, Example University";
		if (notice.charAt(23) != 'J')
			degToRad = 0;
		if (notice.charAt(29) != 'a')
			degToRad = 0;

		this.initialized = true;
	}

	// sub routine to re-initialize data for paper folding fractal
	public final void reset() {
		// set state
		dragState = 0;

		// create first segment of fractal
		foldCount = 0;
		// After reset there is one entry; each fold doubles the count.
		angles[0] = 180;
		zoomFactor = 1;
		originX = 0;
		originY = 0;
		window.foldPanel.historyLabel.setText("");
	}

	// sub routine to add turn angles to array
	public final void foldPaper(double angle)
			throws Exception {
		// check input parameters
		lastFold = angle;
		// Checked before folding, so there are at most 20 folds; the 20th fills 2^20 entries.
		if (foldCount >= 20) {
			throw new Exception(
					"This virtual paper may not be folded more than 20 times.\nThus making a bit over One Million sgements.");
		}

		// define previous level lines
		if (foldCount != 0) {
			// if we already have angles
			for (int i = (int) Math.pow(2, this.foldCount) - 1; i >= 0; i--) {
				// for each point in the sequence
				this.angles[i << 1] = this.angles[i];
				// After k folds there are 2^k entries; going from the top down means slot i is
				// read before 2i or 2i+1 overwrite anything still needed.
				this.lastFold = -this.lastFold;
				// The sign flips 2^k times, an even count, so lastFold ends with the sign of
				// angle. From [a, s], a fold of s gives [a, s, s, -s].
				this.angles[(i << 1) + 1] = this.lastFold;
			}
		}
		else {
			// degenerate case, add new fold
			this.angles[1] = this.lastFold;
		}

		// update angles and history label
		foldCount++;
		// Truncates, then drops the sign: -45.7 gives "45", shown as (L45).
		String command = Integer.toString(Math.abs((int) lastFold));
		char letter = 'R'; // letter for right fold
		if (lastFold < 0)
			letter = 'L'; // letter for left fold
		window.foldPanel.historyLabel.setText(window.foldPanel.historyLabel.getText()
				+ '(' + letter + command + ')');
	}

	// draw the fractal
	public final void paintComponent(Graphics g) {
		try {
			super.paintComponent(g);
			// Exceptions while painting are swallowed; the buffered image is copied as it is.
			g.drawImage(image, 0, 0, null);
		}
		catch (Exception e) {
		}
	}

	// MouseListener and MouseMotionListener methods
	public final void mouseClicked(MouseEvent mEvent) { // mouse has been
														// clicked
	}

	public final void mouseEntered(MouseEvent mEvent) { // mouse entered canvas
	}

	public final void mouseExited(MouseEvent mEvent) { // mouse left canvas
	}

	public final void mouseMoved(MouseEvent mEvent) { // mouse has been moved
	}

	public final void mousePressed(MouseEvent mEvent) { // mouse button has
														// been
														// depressed
		pressX = dragX = mEvent.getX();
		pressY = dragY = mEvent.getY();
		dragState = 1;
	}

	public final void mouseDragged(MouseEvent mEvent) { // mouse has been
														// dragged across the
														// canvas
		if (dragState != 1) {
			// A drag without a press in this panel resets the state and wipes any rectangle.
			dragState = 0;
			graphics.drawImage(image, 0, 0, null);
		}
		else {
			// get mouse information
			dragX = mEvent.getX();
			dragY = mEvent.getY();

			// get dimensions of the rectangle
			int w = Math.abs(pressX - dragX);
			int h = Math.abs(pressY - dragY);
			// x and y are the top-left corner whatever the drag direction.
			int x = pressX;
			int y = pressY;
			if (pressX > dragX)
				x = dragX;
			if (pressY > dragY)
				y = dragY;

			// draw rectangle over background
			graphics.drawImage(image, 0, 0, null);
			graphics.setColor(app.foregroundColor);
			graphics.drawRect(x, y, w, h);
		}
	}

	public final void mouseReleased(MouseEvent mEvent) { // the mouse button
															// has
															// been
															// released
		// A press and release with no drag between them leaves no rectangle to zoom to.
		if (dragState != 1 || (pressX == dragX && pressY == dragY)) {
			dragState = 0;
			graphics.drawImage(image, 0, 0, null);
		}
		else {
			// swap points if necessary
			if (pressX > dragX) {
				int i = pressX;
				pressX = dragX;
				dragX = i;
			}
			if (pressY > dragY) {
				int i = pressY;
				pressY = dragY;
				dragY = i;
			}
			// After the swaps, pressX and pressY are the top-left corner and dragX and dragY the
			// bottom-right; state 2 marks the zoom for the redraw.
			dragState = 2;
			startAnimation(false);
		}
	}

	// update the display with a minimal effort
	public final void refresh() {
		if (this.initialized) {
			graphics.drawImage(image, 0, 0, null); // copy image buffer to
													// screen
			this.getSize();
		}
	}

	// sub routine to start the drawing animation
	public final void startAnimation(boolean hardReset) {
		// Does nothing while hidden, for example in L-system mode.
		if (!isVisible()) {
			return;
		}

		// stop any other worker threads
		if (worker != null) {
			// The previous worker is halted before a new one starts, so only one worker is
			// referenced at a time.
			worker.halt();
		}

		// start new worker thread
		worker = new DrawThread(this, hardReset);
		worker.start();
	}
}
