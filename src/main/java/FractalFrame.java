import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**
 * Top-level window for one Fractal; it acts as its own WindowListener so closing can clear the
 * owner's reference to this frame.
 */
final class FractalFrame extends JFrame implements WindowListener
{
   Font titleFont;
   Font boldFont;
   Font plainFont;
   int titleLineHeight;
   private int titleCharWidth;
   int boldLineHeight;
   int boldCharWidth;
   
   private Fractal fractal;

   
/////////////////////
////   PUBLIC   /////
/////////////////////

   public FractalFrame
   (
      Fractal    fractal
     ,Rectangle  availableBounds
   )
   {
      String captionText =
         "Fractal Grower 2007.11 Copyright 1996 - 2007,"
         + " Sam Example, Example University";
      this.fractal = fractal;

      // Set caption text
      this.setTitle(captionText);
      
      // Set colors
      this.setBackground(Color.lightGray);

      // Disable frame resizing
      this.setResizable(false);

      // Set up close operation
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      // With DO_NOTHING_ON_CLOSE, the frame stays open until windowClosing calls
      // closeWindow, which disposes it.
      this.addWindowListener(this);

      // Set up content pane
      Container    contentPane = this.getContentPane();
      // A null layout means every child needs explicit bounds, as FractalView is given below.
      contentPane.setLayout(null);

      // Set font and obtain font attributes
      titleFont = new Font("SansSerif", Font.BOLD, this.fractal.fontSize + 4);
      boldFont  = new Font("SansSerif", Font.BOLD, this.fractal.fontSize);
      plainFont = new Font("SansSerif", Font.PLAIN, this.fractal.fontSize);
      FontMetrics   titleFontMetrics = contentPane.getFontMetrics(titleFont);
      titleLineHeight = titleFontMetrics.getHeight();
      titleCharWidth  = titleFontMetrics.stringWidth("X");

      // Desired bounds
      int   desiredWidth = titleCharWidth * 70;
      int   desiredHeight;

      // Set bounds
      desiredWidth  = Math.min(desiredWidth, availableBounds.width);
      FontMetrics   boldFontMetrics = this.getFontMetrics(boldFont);
      boldLineHeight  = boldFontMetrics.getHeight();
      boldCharWidth   = boldFontMetrics.stringWidth("X");
      // Room for three title lines, 26 bold lines and 40 pixels of slack, clipped to the available
      // height.
      desiredHeight   = titleLineHeight * 3 +
                        boldLineHeight * 26 + 40;
      desiredHeight   = Math.min(desiredHeight, availableBounds.height);
      // Centres the frame within availableBounds; the offsets are relative to its origin, not to
      // its x and y.
      this.setBounds(
         (availableBounds.width - desiredWidth) / 2,
         (availableBounds.height - desiredHeight) / 2,
         desiredWidth,
         desiredHeight
      );
      
      // Enable visibility
      this.setVisible(true);
      
      // Add FractalView panel
      Insets   insets  = this.getInsets();
      int      width   = desiredWidth  - insets.left - insets.right;
      int      height  = desiredHeight - insets.top  - insets.bottom;
      FractalView    fractalView = new FractalView
                                       (this, this, width, height);
      contentPane.add(fractalView);
      super.repaint();
      
      // Scroll FractalView text to the top
      fractalView.usageArea.setCaretPosition(0);
   }


   // Release the owner's reference and close the frame
   public final void closeWindow()
   {
      // Clearing the owner's reference before dispose leaves the Fractal without a frame to reach.
      fractal.aboutWindow = null;
      this.dispose();
   }

   // List of window events required by the WindowListener interface
   public final void windowClosing(WindowEvent we)  
      {closeWindow();}
   public final void windowClosed(WindowEvent we)   {}
   public final void windowOpened(WindowEvent we)   {}
   public final void windowIconified(WindowEvent we){}
   public final void windowDeiconified(WindowEvent we){}
   public final void windowActivated(WindowEvent we){}
   public final void windowDeactivated(WindowEvent we){}


}  // FractalFrame
