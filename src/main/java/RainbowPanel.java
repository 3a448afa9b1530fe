import java.awt.Graphics;

import javax.swing.JPanel;

/** JPanel with overridden paint method for the color settings panel. */

final class RainbowPanel extends JPanel
{

  // private instance data:
  
    private ColorSettingsPanel owner;
  
  //=================================================================
  // constructor
  //=================================================================

  RainbowPanel( ColorSettingsPanel owner )
  {
    super();
    this.owner = owner;
  }

  //=================================================================
  // paintComponent
  //=================================================================

  public final void paintComponent( Graphics graphics )                
  {
    try {
      super.paintComponent( graphics );
      // Draws the strip built by ColorSettingsPanel.layoutComponents at the stored position. Any
      // exception, such as one from a missing image, just ends this paint.
      graphics.drawImage( owner.rainbowImage, owner.imageX, owner.imageY, null );
    } catch (Exception e) {
      return;
    }
  }
  
} // end of RainbowPanel
