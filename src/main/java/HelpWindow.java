import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

 // shows a hyperlink box to access to descriptions of paper folding fractals

public final class HelpWindow extends JFrame implements HyperlinkListener {
	// declare global variables
	private JEditorPane pageView;

	// constructor
	public HelpWindow() {

		// modify inherited JFrame attributes
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setTitle("Fractal Grower 2007.11 Help");

		// fit window to screen
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen this gives width 960, height 810, y 67 and x 945, so the window
		// sits 15 pixels from the right edge.
		int w = Math.min(1024, s.width / 2);
		int h = s.height * 3 / 4;
		int y = (s.height - h) / 4;
		this.setBounds(s.width - w - 15, y, w, h);
		this.setResizable(true);

		// create a scrolling html pane
		this.pageView = new JEditorPane();
		this.pageView.setEditable(false);
		this.getContentPane().add(new JScrollPane(this.pageView));
		this.pageView.addHyperlinkListener(this);

		// display window
		this.setVisible(true);
	}

	// hyperlink listener method
	public final void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks load a page; hover events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			URL url = e.getURL();

			// ignore links to other hosts
			String host = url.getHost();
			// Links that name a host are not followed; only local page names are.
			if (host != null && host.length() > 0) {
				return;
			}

			// find filename
			String path = e.getURL().getPath();
			int i = path.lastIndexOf("/");
			// Only the last path segment is kept, so every link resolves against the resources
			// beside this class.
			String filename = i < 0 ? path : path.substring(i + 1);

			// load page
			if (!filename.endsWith(".jnlp")) {
				// Links ending in .jnlp are never loaded into the pane.
				loadPage(filename);
			}
		}
	}

	// loads a page from the class resources
	public final void loadPage(String filename) {
		try {
			this.pageView.setPage(this.getClass().getResource(filename));
		}
		catch (IOException ex) {
			// Load errors appear as text in the pane instead of in a dialog.
			this.pageView.setText("Exception: " + ex);
		}
	}

	// override setFont
	public final void setFont(Font font) {
		// Only the page view font changes, not the frame's.
		this.pageView.setFont(font);
	}
}
