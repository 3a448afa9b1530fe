import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays out the L-system dialog again whenever it is resized.
 */
final class ResizeHandler extends ComponentAdapter {
    private LSystemDialog dialog;

    ResizeHandler(final LSystemDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void componentResized(final ComponentEvent componentEvent) {
        this.dialog.layoutComponents();
    }
}
