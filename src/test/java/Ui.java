import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: finds the program's components, runs actions on the event thread and answers the
 * modal dialogs that they open.
 */
final class Ui {
	static void onEdt(Runnable action) throws Exception {
		// invokeAndWait blocks until the action has run. Called from the event thread, it throws
		// an Error.
		SwingUtilities.invokeAndWait(action);
	}

	static void click(AbstractButton button) throws Exception {
		onEdt(button::doClick);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 20 ms for at most 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	// the main window of the program that was started last
	static FoldController controller() {
		for (Window w : Window.getWindows()) {
			// Windows disposed by closeAll are no longer displayable, so main windows from earlier
			// tests are skipped.
			if (w instanceof FoldController && w.isDisplayable()) {
				return (FoldController) w;
			}
		}
		return null;
	}

	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
		// A JMenu keeps its items in its popup, not among its own children.
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			// The search is depth first and the first match wins.
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JMenuItem menuItem(JFrame frame, String label) {
		return find(frame.getJMenuBar(), JMenuItem.class, item -> label.equals(item.getText()));
	}

	static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
		// Matching the tooltip as well finds buttons by their tooltip when the text is not used.
		return find(c, type, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
	}

	// runs the action on the event thread and returns the modal dialog that it opens
	static JDialog dialogOf(Runnable action) throws Exception {
		// invokeLater is used because a modal dialog keeps the action from returning until the
		// dialog closes.
		SwingUtilities.invokeLater(action);
		JDialog[] dialog = new JDialog[1];
		waitFor(() -> (dialog[0] = showingDialog()) != null);
		return dialog[0];
	}

	// runs the action, closes the message dialog that it shows and returns the message
	static String messageOf(Runnable action) throws Exception {
		JDialog dialog = dialogOf(action);
		Object message = find(dialog, JOptionPane.class, p -> true).getMessage();
		// Disposing ends the modal dialog, so the action started by dialogOf can return.
		onEdt(dialog::dispose);
		return String.valueOf(message);
	}

	private static JDialog showingDialog() {
		for (Window w : Window.getWindows()) {
			// Returns the first showing dialog, which assumes only one is open.
			if (w instanceof JDialog && w.isShowing()) {
				return (JDialog) w;
			}
		}
		return null;
	}

	static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
		onEdt(() -> {
			c.dispatchEvent(mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1));
			c.dispatchEvent(mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2));
			c.dispatchEvent(mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2));
		});
	}

	// a press and release at one point, with no drag between them
	static void pressAndRelease(Component c, int x, int y) throws Exception {
		onEdt(() -> {
			c.dispatchEvent(mouse(c, MouseEvent.MOUSE_PRESSED, x, y));
			c.dispatchEvent(mouse(c, MouseEvent.MOUSE_RELEASED, x, y));
		});
	}

	private static MouseEvent mouse(Component c, int id, int x, int y) {
		return new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
				false, MouseEvent.BUTTON1);
	}

	static void closeAll() throws Exception {
		onEdt(() -> {
			// Every window is disposed, hidden ones too, so the next test starts with none left
			// from this one.
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}
