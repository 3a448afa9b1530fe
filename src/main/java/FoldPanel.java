/*
 * Builds a one-row control strip for folding: two icon buttons, an angle text field, a zoom label
 * and a fold-history label, placed by absolute bounds because the panel has no layout manager.
 * layoutComponents reads the panel's current size, so it has to run after a size is set. A click
 * on either button reads the angle field, reports input outside 0 to 180 in an error dialog, and
 * otherwise has the controller's fractal panel fold and start animating.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

final class FoldPanel extends JPanel implements ActionListener
{
   private JButton      foldLeftButton;
   private JButton      foldRightButton;
   private JTextField   angleField;
   /**
    * Public, so other classes can set the zoom and history text; this class only sets their
    * starting text.
    */
   public JLabel        zoomLabel;
   public JLabel        historyLabel;
   
   private Fractal      fractal;
   private FoldController controller;
   /**
    * Cached once in the constructor so layoutComponents can size both buttons without reloading
    * icons.
    */
   private int          iconHeight;
   private int          iconWidth;
   

/////////////////////
////   PUBLIC   /////
/////////////////////

   public FoldPanel(Fractal fractal, FoldController controller)
   {
      // Set instance data
      this.fractal      = fractal;
      this.controller   = controller;

      // Set layout manager to null
      this.setLayout(null);

      // Obtain icons
      Icon  foldLeftIcon;
      ImageIcon foldRightIcon;
      foldLeftIcon = new ImageIcon(
         this.getClass().getResource("icon_foldLeft.gif")
      );
      foldRightIcon = new ImageIcon(
         this.getClass().getResource("icon_foldRight.gif")
      );
      // Only the left icon is measured, and both buttons get that size.
      iconHeight  = foldLeftIcon.getIconHeight();
      iconWidth   = foldLeftIcon.getIconWidth();

      // Instantiate controls
      foldLeftButton    = new JButton(foldLeftIcon);
      foldRightButton   = new JButton(foldRightIcon);
      // The default fold angle is 90 degrees.
      angleField        = new JTextField("90");
      zoomLabel         = new JLabel("zoom[1x]",SwingConstants.LEFT);
      historyLabel      = new JLabel("",SwingConstants.LEFT);

      // Initialize controls and tooltips
      foldLeftButton.setToolTipText("Fold Left");
      foldRightButton.setToolTipText("Fold Right");
      angleField.setToolTipText("Angle (in degrees) of Next Fold");
      zoomLabel.setToolTipText("Magnification of the current view");
      historyLabel.setToolTipText("Fold History");
      
      // Add control to panel
      this.add(foldLeftButton);
      this.add(foldRightButton);
      this.add(angleField);
      this.add(zoomLabel);
      this.add(historyLabel);
      
      // Add event listeners to controls
      foldLeftButton.addActionListener(this);
      foldRightButton.addActionListener(this);
   }


   // Layout controls
   public final void layoutComponents()
   {
      // Get bounds
      Dimension   d           = this.getSize();
      int         width       = d.width;
      int         height      = d.height;
                  // The two pixels removed leave a one-pixel margin above and below, since every
                  // control starts at y = 1.
                  height      -= 2;

      // Layout controls
      int         x1          = 1 + 4;
      int         y1          = 1;
      int         width1      = iconWidth + 2;
      int         height1     = iconHeight + 2;
      int         x2          = x1 + width1 + 5;
      int         y2          = 1;
      int         width2      = width1;
      int         height2     = height1;
      int         x3          = x2 + width2 + 5;
      int         y3          = 1;
      // Widths are in character units; with charWidth 8 the field is 40 pixels wide and the zoom
      // label 104.
      int         width3      = fractal.charWidth * 5;
      int         height3     = height;
      int         x4          = x3 + width3 + 5;
      int         y4          = 1;
      int         width4      = fractal.charWidth * 13;
      int         height4     = height;
      int         x5          = x4 + width4 + 5;
      int         y5          = 1;
      // The history label takes whatever width remains, for example with width 600, iconWidth 20
      // and charWidth 8: x1=5, x2=32, x3=59, x4=104, x5=213, giving 382.
      int         width5      = width - x5 - 5;
      int         height5     = height;
      foldLeftButton.setBounds(x1,y1,width1,height1);
      foldRightButton.setBounds(x2,y2,width2,height2);
      angleField.setBounds(x3,y3,width3,height3);
      zoomLabel.setBounds(x4,y4,width4,height4);
      historyLabel.setBounds(x5,y5,width5,height5);
   }
   

   // Handle actions of the fold panel controls
   public final void actionPerformed(ActionEvent event)
   {
      // Set references
      double   angle = 0;
      Object   b     = event.getSource();

      // Get and check the fold angle
      try
      {
         // Non-numeric text throws here, and an out-of-range value throws just below, so both
         // cases reach the same error dialog.
         angle = Double.valueOf(angleField.getText()).doubleValue();
         if(angle < 0D || angle > 180D) throw new Exception();
      }
      catch(Exception e)
      {
         JOptionPane.showMessageDialog(null,
            "Fold angle must be a number\n" +
            "between 0.0 and 180.0 degrees.","Error",
            JOptionPane.ERROR_MESSAGE
         );
         // Returning here means no fold happens for a rejected angle.
         return;
      }

      // Resolve, fold, and repaint
      try
      {
         if(b == foldLeftButton)
         {
            // A left fold passes the angle negated and a right fold passes it unchanged, so the
            // sign carries the direction.
            controller.fractalPanel.foldPaper(-angle);
            // The first check box state is handed to startAnimation after every fold.
            controller.fractalPanel.startAnimation(controller.checkItems[0].getState());
            return;
         }

         if(b == foldRightButton)
         {
            controller.fractalPanel.foldPaper(angle);
            controller.fractalPanel.startAnimation(controller.checkItems[0].getState());
            return;
         }
      }
      catch(Exception e)
      {
         // Any exception from folding or starting the animation is shown by its message instead of
         // reaching the event thread.
         JOptionPane.showMessageDialog(null,e.getMessage(),
            "Error", JOptionPane.ERROR_MESSAGE);
      }
   }


}  // FoldPanel
