/*
 * Turns each resize of the component it is attached to into a full relayout by calling layoutAll
 * on the FoldController given at construction.
 */
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeListener extends ComponentAdapter
{
  private FoldController view;
  
  //=================================================================
  // constructor
  //=================================================================

  ResizeListener( FoldController view )
  {
    this.view = view;
  }

  //=================================================================
  // componentResized
  //=================================================================

  public final void componentResized( ComponentEvent e)                
  {
    view.layoutAll();
  }
  
} // end ResizeListener
