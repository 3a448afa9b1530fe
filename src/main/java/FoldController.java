/*
 * Builds the main window, its menu bar and the two drawing modes, paper folding and L-system, and
 * sends every menu command to one handler. Both modes share one content pane: the fold control bar
 * and fold drawing panel sit one above the other, while the L-system panel covers the whole pane,
 * so each mode switch shows one set and hides the other. The selected "Paper Folding Fractal"
 * radio item decides which mode a redraw, reset or colour change goes to. Menus must exist before
 * fonts are set, and foldPanel before DrawingPanel, which clears its history label on
 * construction.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * Main window; handles the menu commands and window events.
 */
final class FoldController extends JFrame implements ActionListener,
		WindowListener {
	/**
	 * Shared application state: fonts, line height, colours and the about frame are read from and
	 * written to this object.
	 */
	private Fractal fractal;

	public FoldPanel foldPanel; // control bar above the paper folding fractal
	public DrawingPanel fractalPanel; // drawing window for paper folding
										// fractal
	public LSystemDialog lSystemWindow; // dialog window to set Lindenmayer
										// System
	private DrawingPanel2 lSystemPanel; // drawing window for L-system fractal

	private Container contentPane;
	/**
	 * Volatile, so a value set here on the event thread is seen by any other thread that reads it;
	 * its start value of 2 matches the radio item selected by default in buildMenus.
	 */
	public volatile int delaySetting = 2; // added drawing delay per segment in
											// milliseconds, 0 to 5

	// menu objects
	private static JMenuBar menuBar;
	/**
	 * Sized by the number of MenuGroup constants and indexed by their ordinals, so adding a
	 * constant grows both arrays; the order of the menus in the bar comes from the addMenu calls,
	 * not from the ordinals.
	 */
	private JMenu[] menus = new JMenu[MenuGroup.values().length];
	private String[] menuTitles = new String[MenuGroup.values().length];
	/**
	 * Indices 0 to 13 match itemLabels and the branches of actionPerformed; index 0 is Quit even
	 * though it is added last to the File menu.
	 */
	private JMenuItem[] menuItems = new JMenuItem[14];
	private String[] itemLabels = new String[14];

	public JCheckBoxMenuItem[] checkItems = new JCheckBoxMenuItem[1];
	private String[] checkLabels = new String[1];

	/**
	 * Indices 0 to 5 are delay choices, 6 and 7 the fractal type, 8 and 9 the background, and 10
	 * to 14 the font size; actionPerformed and layoutAll test these fixed indices.
	 */
	private JRadioButtonMenuItem[] radioItems = new JRadioButtonMenuItem[15]; // menu
																				// choices
	private String[] radioLabels = new String[15]; // labels for menu items


	
	// constructor
	public FoldController(Fractal fractal, int windowWidth, int windowHeight) {
		// set application
		this.fractal = fractal;

		// modify inherited JFrame methods
		this.setResizable(true);
		this.setTitle("Fractal Grower 2007.11 Example University");
		this.setBounds(0, 0, windowWidth, windowHeight);
		this.setVisible(true);
				
		// Must run before setFontSize below, which sets the font on every menu, item, check item
		// and radio item by index and would meet null entries if they were not yet built.
		this.buildMenus();
		
		// get the content pane for the frame
		contentPane = this.getContentPane();
		contentPane.setLayout(null);

		// set default font
		fractal.defaultFontSize = this.contentPane.getFont().getSize();
		// lSystemWindow is still null at this point, so setFontSize skips the dialog's font
		// update.
		setFontSize(fractal.defaultFontSize);

		// create subwindows
		foldPanel = new FoldPanel(fractal, this);
		contentPane.add(foldPanel);

		// Must come after foldPanel is built: the DrawingPanel constructor calls reset(), which
		// clears foldPanel.historyLabel.
		fractalPanel = new DrawingPanel(fractal, this); // drawing window for
														// paper folding
														// fractal
		contentPane.add(fractalPanel);

		lSystemPanel = new DrawingPanel2(fractal); // drawing window for L-system
													// fractal
		contentPane.add(lSystemPanel);

		lSystemWindow = new LSystemDialog(fractal, this, lSystemPanel); // dialog
																		// for
																		// Lindenmayer
																		// Systems

		lSystemPanel.setVisible(false); // hide the subwindows
		lSystemWindow.setVisible(false);
		lSystemPanel.setGenerator(lSystemWindow);
		
		// While the first window is being built Fractal.initialized is still false, so this call
		// returns at once; the Fractal constructor sets the flag and then calls layoutAll again.
		this.layoutAll();
		this.lSystemWindow.layoutComponents();

		// add event listeners
		this.addComponentListener(new ResizeListener(this));
		this.addWindowListener(this);
	}

	// sub routine to quickly lay out all of the components of main
	public final void layoutAll() {
		// Guards against laying out before the application has finished building its windows,
		// since the steps below touch every panel and start drawing.
		if(!Fractal.initialized) return;		

		// resize all subwindows
		Dimension s = contentPane.getSize();
		// The control bar is one text line plus 8 pixels tall and the fold panel takes the rest;
		// with lineHeight 17 and a 1000 pixel tall pane, the bar is 25 high and the fold panel 975
		// high at y 25.
		int menuHeight = fractal.lineHeight + 8;
		int fractalTop = menuHeight;
		int fractalHeight = s.height - menuHeight;

		// first, the control bar
		foldPanel.setBounds(0, 0, s.width, menuHeight);
		foldPanel.layoutComponents();

		// next, the fractal image
		fractalPanel.setBounds(0, fractalTop, s.width, fractalHeight);
		// Rebuilds the fold panel's off-screen image at its new size, which also resets its base
		// curve length to height / 2.1, about 464 pixels for a 975 pixel panel.
		fractalPanel.initBuffers();

		// lastly, the l-system
		lSystemPanel.setBounds(0, 0, s.width, s.height);
		lSystemPanel.resizeBuffer();
		// Only the active mode is redrawn: the fold fractal restarts with a hard reset, otherwise
		// the L-system is regenerated at its current level.
		if (radioItems[6].isSelected()) {
			fractalPanel.startAnimation(true);
		}
		else {
			lSystemWindow.startGeneration(lSystemPanel.currentLevel);
		}
		this.repaint();
	}

	// sub routine to build the user interface menus and buttons
	private void buildMenus() {
		// define menu titles and choices
		menuTitles[MenuGroup.File.ordinal()] = "File";
		menuTitles[MenuGroup.View.ordinal()] = "View";
		menuTitles[MenuGroup.Background.ordinal()] = "Background";
		menuTitles[MenuGroup.Font.ordinal()] = "Font Size";
		menuTitles[MenuGroup.Delay.ordinal()] = "Delay";
		menuTitles[MenuGroup.FractalType.ordinal()] = "Fractal";
		menuTitles[MenuGroup.Help.ordinal()] = "Help";

		itemLabels[1] = "New";
		itemLabels[2] = "Open L-System...";
		itemLabels[3] = "Save L-System...";
		itemLabels[0] = "Quit Paper Folding Fractals";
		itemLabels[4] = "Zoom In";
		itemLabels[5] = "Fit Current View to Screen";
		itemLabels[6] = "Redraw Current View";
		itemLabels[7] = "About Fractal Grower";
		itemLabels[8] = "Constructing The Dragon";
		itemLabels[9] = "Cross-Scale Self-Similarity and Crinkliness";
		itemLabels[10] = "Chasing the Dragon";
		itemLabels[11] = "Other Paper Folding Fractals";
		itemLabels[12] = "L-Systems: Quick Rules (For kidz only)";
		itemLabels[13] = "L-System Grammer Rules";
		checkLabels[0] = "Auto Fit to Screen";
		radioLabels[8] = "Black";
		radioLabels[9] = "White";
		radioLabels[10] = "Tiny";
		radioLabels[11] = "Small";
		radioLabels[12] = "Default";
		radioLabels[13] = "Large";
		radioLabels[14] = "Huge";
		radioLabels[0] = "No Delay";
		radioLabels[1] = "Add one millisecond per segment";
		radioLabels[2] = "Add two milliseconds per segment";
		radioLabels[3] = "Add three milliseconds per segment";
		radioLabels[4] = "Add four milliseconds per segment";
		radioLabels[5] = "Add five milliseconds per segment";
		radioLabels[6] = "Paper Folding Fractal";
		radioLabels[7] = "L-System";

		// create a menu bar
		menuBar = new JMenuBar();

		// create the menus and populate them
		addMenu(MenuGroup.File.ordinal());
		addMenuItem(1, MenuGroup.File.ordinal(), KeyEvent.VK_N);
		addMenuItem(2, MenuGroup.File.ordinal(), KeyEvent.VK_N);
		addMenuItem(3, MenuGroup.File.ordinal(), KeyEvent.VK_N);
		addMenuItem(0, MenuGroup.File.ordinal(), KeyEvent.VK_Q);

		addMenu(MenuGroup.View.ordinal());
		// Created checked, so auto fit starts switched on.
		checkItems[0] = new JCheckBoxMenuItem(checkLabels[0], true);
		menus[MenuGroup.View.ordinal()].add(checkItems[0]);
		addPlainMenuItem(4, MenuGroup.View.ordinal());

		addMenuItem(5, MenuGroup.View.ordinal(), KeyEvent.VK_S);
		addMenuItem(6, MenuGroup.View.ordinal(), KeyEvent.VK_R);
		menus[MenuGroup.View.ordinal()].addSeparator();
		addSubMenu(MenuGroup.Font.ordinal(), MenuGroup.View.ordinal());
		addSubMenu(MenuGroup.Background.ordinal(), MenuGroup.View.ordinal());
		menus[MenuGroup.View.ordinal()].addSeparator();
		addSubMenu(MenuGroup.Delay.ordinal(), MenuGroup.View.ordinal());
		ButtonGroup group1 = new ButtonGroup();
		// The six delay choices share one ButtonGroup, so selecting one clears the others.
		for (int i = 0; i <= 5; i++)
			addRadioItem(i, group1, MenuGroup.Delay.ordinal());
		radioItems[2].setSelected(true);

		addMenu(MenuGroup.FractalType.ordinal());
		ButtonGroup group2 = new ButtonGroup();
		addRadioItem(6, group2, MenuGroup.FractalType.ordinal());
		addRadioItem(7, group2, MenuGroup.FractalType.ordinal());
		radioItems[6].setSelected(true);

		ButtonGroup group3 = new ButtonGroup();
		addRadioItem(10, group3, MenuGroup.Font.ordinal());
		addRadioItem(11, group3, MenuGroup.Font.ordinal());
		addRadioItem(12, group3, MenuGroup.Font.ordinal());
		addRadioItem(13, group3, MenuGroup.Font.ordinal());
		addRadioItem(14, group3, MenuGroup.Font.ordinal());
		radioItems[12].setSelected(true);

		ButtonGroup group4 = new ButtonGroup();
		addRadioItem(8, group4, MenuGroup.Background.ordinal());
		addRadioItem(9, group4, MenuGroup.Background.ordinal());
		radioItems[8].setSelected(true);

		addMenu(MenuGroup.Help.ordinal());
		addPlainMenuItem(8, MenuGroup.Help.ordinal());
		addPlainMenuItem(9, MenuGroup.Help.ordinal());
		addPlainMenuItem(10, MenuGroup.Help.ordinal());
		addPlainMenuItem(11, MenuGroup.Help.ordinal());
		menus[MenuGroup.Help.ordinal()].addSeparator();
		addPlainMenuItem(12, MenuGroup.Help.ordinal());
		addPlainMenuItem(13, MenuGroup.Help.ordinal());
		menus[MenuGroup.Help.ordinal()].addSeparator();
		addPlainMenuItem(7, MenuGroup.Help.ordinal());

		setJMenuBar(menuBar);
	}

	// menu building subroutines
	private void addMenu(int index) {
		this.menus[index] = new JMenu(menuTitles[index]);
		this.menus[index].addActionListener(this);
		menuBar.add(this.menus[index]);
	}

	private void addSubMenu(int index, int parentIndex) {
		menus[index] = new JMenu(menuTitles[index]);
		menus[index].addActionListener(this);
		menus[parentIndex].add(menus[index]);
	}

	private void addPlainMenuItem(int index, int menuIndex) {
		// 0xffff marks an item added without a shortcut key.
		addMenuItem(index, menuIndex, 0xffff);
	}

	private void addMenuItem(int index, int menuIndex, int shortcutKey) {
		// define new menu item; the shortcut key is not applied
		if (shortcutKey == 0xffff) {
			menuItems[index] = new JMenuItem(itemLabels[index]);
		}
		else {
			menuItems[index] = new JMenuItem(itemLabels[index]);
		}

		// add menu item to menu
		menuItems[index].addActionListener(this);
		menus[menuIndex].add(menuItems[index]);
	}

	private void addRadioItem(int index, ButtonGroup group, int menuIndex) {
		radioItems[index] = new JRadioButtonMenuItem(radioLabels[index]);
		radioItems[index].addActionListener(this);
		menus[menuIndex].add(radioItems[index]);
		group.add(radioItems[index]);
	}

	/**
	 * Sets the shared font and derives lineHeight from the font metrics and charWidth from the
	 * width of "X"; layoutAll uses lineHeight to size the control bar, so callers run layoutAll
	 * afterwards.
	 */
	private void setFontSize(int size) {
		// set the font and the line height
		fractal.fontSize = size;
		fractal.font = new Font("SansSerif", Font.PLAIN, size);
		FontMetrics fm = contentPane.getFontMetrics(fractal.font);
		fractal.lineHeight = fm.getHeight();
		fractal.charWidth = fm.stringWidth("X");
		// set the menu bar font
		menuBar.setFont(fractal.font);

		// set the menu fonts
		for (int i = 0; i < MenuGroup.values().length; i++) {
			menus[i].setFont(fractal.font);
		}

		// set the menu items fonts
		for (int i = 0; i <= 13; i++) {
			menuItems[i].setFont(fractal.font);
		}

		// set the checked items fonts
		for (int i = 0; i <= 0; i++) {
			checkItems[0].setFont(fractal.font);
		}

		// set the radio items fonts
		for (int i = 0; i <= 14; i++) {
			radioItems[i].setFont(fractal.font);
		}

		// set the L-system dialog font
		if (lSystemWindow != null) {
			// The dialog exists only after construction, so this update happens only for changes
			// made from the menu.
			lSystemWindow.applyFont();
		}

		// repack
		this.validate();
		contentPane.validate();
	}

	// WindowListener methods
	// only closing the window does anything
	public final void windowClosing(WindowEvent e) {
		// Exits the whole process, which also closes the L-system dialog and any open help
		// windows.
		System.exit(0);
	}

	public final void windowOpened(WindowEvent e) {
	}

	public final void windowActivated(WindowEvent e) {
	}

	public final void windowDeactivated(WindowEvent e) {
	}

	public final void windowIconified(WindowEvent e) {
	}

	public final void windowDeiconified(WindowEvent e) {
	}

	public final void windowClosed(WindowEvent e) {
	}

	// ActionListener method, called when a menu item is selected
	public final void actionPerformed(ActionEvent e) {
		// local variables
		Object source = e.getSource();

		// do command
		try {
			if (source == menuItems[0]) {
				System.exit(0);
			}
			else if (source == menuItems[1]) {
				// New in paper folding mode clears the fold angles and history and redraws with a
				// hard reset; in L-system mode the dialog resets itself.
				if (radioItems[6].isSelected()) {
					fractalPanel.reset();
					fractalPanel.startAnimation(true);
				}
				else {
					lSystemWindow.reset();
				}
			}
			else if (source == menuItems[2]) { // open file
				if (radioItems[6].isSelected()) {
					throw new Exception(
							"Open and Save commands can only be used when the full L-System mode is selected from the Fractal menu");
				}
				else {
					lSystemWindow.openFile();
				}
			}
			else if (source == menuItems[3]) { // save file
				if (radioItems[6].isSelected()) {
					throw new Exception(
							"Open and Save commands can only be used when the full L-System mode is selected from the Fractal menu");
				}
				else {
					lSystemWindow.saveFile();
				}
			}
			else if (source == menuItems[5]) {
				if (radioItems[6].isSelected()) {
					fractalPanel.startAnimation(true);
				}
				else {
					lSystemWindow.drawingPanel.maxLevel = -1;
					lSystemWindow.startGeneration(lSystemPanel.currentLevel);
				}
			}
			else if (source == menuItems[6]) { // redraw
				if (radioItems[6].isSelected()) {
					// Redraw passes false, unlike New and Fit, which pass true, so the fold
					// drawing restarts without a hard reset.
					fractalPanel.startAnimation(false);
				}
				else {
					lSystemWindow.startGeneration(lSystemPanel.currentLevel);
				}
			}
			else if (source == radioItems[0]) { // no delay
				delaySetting = 0;
			}
			else if (source == radioItems[1]) { // one millisecond
				delaySetting = 1;
			}
			else if (source == radioItems[2]) { // two milliseconds
				delaySetting = 2;
			}
			else if (source == radioItems[3]) { // three milliseconds
				delaySetting = 3;
			}
			else if (source == radioItems[4]) { // four milliseconds
				delaySetting = 4;
			}
			else if (source == radioItems[5]) { // five milliseconds
				delaySetting = 5;
			}
			else if (source == radioItems[8]) { // black background
				// Each background choice sets the foreground to the opposite colour so the curve
				// stays visible, then pushes the colours to the L-system dialog and redraws only
				// the active mode.
				fractal.backgroundColor = Color.black;
				fractal.foregroundColor = Color.white;
				lSystemWindow.applyColors();
				if (radioItems[6].isSelected()) {
					fractalPanel.startAnimation(false);
				}
				else {
					lSystemWindow.startGeneration(lSystemPanel.currentLevel);
				}
			}
			else if (source == radioItems[10]) { // tiny font
				// Font sizes are offsets from the size read at startup: with a default of 12, Tiny
				// gives 8, Small 11, Large 14 and Huge 16.
				setFontSize(fractal.defaultFontSize - 4);
				layoutAll();
			}
			else if (source == radioItems[11]) { // small font
				setFontSize(fractal.defaultFontSize - 1);
				layoutAll();
			}
			else if (source == radioItems[12]) { // default font
				setFontSize(fractal.defaultFontSize);
				layoutAll();
			}
			else if (source == radioItems[13]) { // large font
				setFontSize(fractal.defaultFontSize + 2);
				layoutAll();
			}
			else if (source == radioItems[14]) { // huge font
				setFontSize(fractal.defaultFontSize + 4);
				layoutAll();
			}
			else if (source == radioItems[9]) { // white background
				fractal.backgroundColor = Color.white;
				fractal.foregroundColor = Color.black;
				lSystemWindow.applyColors();
				if (radioItems[6].isSelected()) {
					fractalPanel.startAnimation(false);
				}
				else {
					lSystemWindow.startGeneration(lSystemPanel.currentLevel);
				}
			}
			else if (source == radioItems[6]) { // paper folding fractal
				// Switching to paper folding starts a fresh fractal: reset clears the folds, and
				// the panel is made visible before startAnimation, which returns without drawing
				// while the panel is hidden.
				fractalPanel.setVisible(true);
				foldPanel.setVisible(true);
				fractalPanel.reset();
				fractalPanel.startAnimation(true);
				lSystemWindow.setVisible(false);
				lSystemPanel.setVisible(false);
			}
			else if (source == radioItems[7]) { // L-system fractal
				// Switching to L-system mode shows the dialog restored and in front, selects the
				// preset at index 4, and hides the fold panel and control bar.
				lSystemPanel.setVisible(true);
				lSystemWindow.setVisible(true);
				lSystemWindow.setExtendedState(JFrame.NORMAL);
				lSystemWindow.toFront();
				lSystemWindow.presetBox.setSelectedIndex(4);
				fractalPanel.setVisible(false);
				foldPanel.setVisible(false);
			}
			else if (source == menuItems[4]) { // zoom
				// This item only explains the mouse gesture; the zoom itself is started by a drag
				// in the fold drawing panel.
				JOptionPane
						.showMessageDialog(
								null,
								"To zoom in on a part of the fractal image:\n"
										+ " 1) Position the mouse pointer and depress the left button.\n"
										+ " 2) While depressing the left mouse button, drag out a zoom rectangle.\n"
										+ " 3) Release the mouse button.",
								"Zoom Instructions", JOptionPane.INFORMATION_MESSAGE);
			}
			else if (source == menuItems[7]) { // about box
				// Reuses the existing about frame when there is one, showing it again, instead of
				// building a new one.
				if (fractal.aboutWindow == null) {
					fractal.aboutWindow = new FractalFrame(fractal, this.getBounds());
				}
				else {
					fractal.aboutWindow.setVisible(true);
				}
			}
			else if (source == menuItems[8]) { // build the dragon
				FoldController.showHelp("construct.html");
			}
			else if (source == menuItems[9]) { // infinity
				FoldController.showHelp("infinity.html");
			}
			else if (source == menuItems[10]) { // chasing the dragon
				FoldController.showHelp("chasing.html");
			}
			else if (source == menuItems[11]) { // other fractals
				FoldController.showHelp("other.html");
			}
			else if (source == menuItems[12]) { // quick L-system rules
				FoldController.showHelp("L-system-quick.html");
			}
			else if (source == menuItems[13]) { // L-system rules
				FoldController.showHelp("L-system-rules.html");
			}
		}
		catch (Exception error) {
			JOptionPane.showMessageDialog(null, error.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	// opens a help window on the given page
	private static void showHelp(String filename) {
		// Each call opens a new help window; the page is loaded from resources next to the
		// HelpWindow class, and a load failure is shown as text in the window.
		HelpWindow helpWindow = new HelpWindow();
		helpWindow.loadPage(filename);
	}
}
