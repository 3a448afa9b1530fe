import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Redraws the fractal whenever the panel is resized.
 */
final class ResizeHandler extends ComponentAdapter {
    private LSystemDialog panel;

    ResizeHandler(final LSystemDialog panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void componentResized(final ComponentEvent componentEvent) {
        this.panel.layoutComponents();
    }
}
