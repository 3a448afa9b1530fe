/*
 * Text pane that keeps long lines unwrapped, scrolling horizontally instead.
 */
import javax.swing.JTextPane;

final class NoWrapTextPane extends JTextPane
{
  public NoWrapTextPane()
  {
    super();
  }

  public final boolean getScrollableTracksViewportWidth(){ return false; }

}
