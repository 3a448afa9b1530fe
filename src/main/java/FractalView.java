/*
 * Shows an information panel at a fixed size given by the caller. It holds three read-only,
 * word-wrapped text areas and an Ok button. The first area, in green title font, describes
 * L-system fractals. The second, in bold, holds the version and credit lines. The third, a
 * scrollable area, holds usage, distribution and warranty text. All sizes come from font metrics
 * fields of the main frame passed in, and the Ok button asks the owning frame to close its window.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Positions every child by hand with absolute bounds and handles only the Ok button's action.
 */
final class FractalView extends JPanel implements ActionListener
{

  // region - variables
  // body:

    private FractalFrame owner;

    /**
     * Package-visible so other classes in the package can reach the usage text area.
     */
    JTextArea usageArea;

    //=================================================================
    // constructor
    //=================================================================

    public FractalView( FractalFrame frame, FractalFrame main, 
      int width, int height )
    {
      super();
      // The frame to close on Ok; fonts and metrics come from the separate main argument.
      owner = frame;

      setBounds( 0, 0, width, height );
      setLayout( null );
      setBackground( Color.lightGray );
      
      // Leaves 10 pixels each side; marginX below works out to exactly 10.
      int innerWidth = width-20;
      // The row counts only set preferred sizes, and the explicit bounds below decide the visible
      // size.
      JTextArea text1 = createTextArea( 3 );
      JTextArea text2 = createTextArea( 12 );
      usageArea = createTextArea( 25 );
      text1.setForeground( new Color(0,128,0) );
      text2.setForeground( Color.black );
      usageArea.setForeground( Color.black );
      
      text1.setFont( main.titleFont );
      text2.setFont( main.boldFont );
      usageArea.setFont( main.plainFont );

      // Line wrapping keeps text inside the width, so only a vertical scrollbar is needed, and it
      // is always shown.
      JScrollPane scrollPane = new JScrollPane( usageArea,
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
      
      add( text1 );
      add( text2 );
      add( scrollPane );
      
      JButton okButton = new JButton( "Ok" );
      okButton.setFont( main.boldFont );
      add( okButton );

      okButton.addActionListener( this );

    // layout:
      
      int y1 = 10;
      // Room for twelve title-font lines plus 10 pixels.
      int textHeight1 = 12*main.titleLineHeight + 10;
      int y2 = textHeight1 + 15;
      int textHeight2 = 4*main.boldLineHeight; 
      int y3 = y2 + textHeight2 + 5;
      int buttonWidth = 10*main.boldCharWidth;
      // The cast truncates; for example, a bold line height of 20 gives a button 26 pixels tall.
      int buttonHeight = (int) (1.3*main.boldLineHeight);
      // Anchored 5 pixels above the bottom edge and centred horizontally.
      int buttonY = height - buttonHeight -5;
      int buttonX = width/2 - buttonWidth/2;
      // The scrolling area takes all height left between the credit text and the button, minus 10
      // pixels.
      int areaHeight = buttonY - y3 - 10;
      int marginX = (width - innerWidth)/2;
      
      // panel text:
      
      String text1a =
 "Fractal Grower is Java software for growing Lindenmayer substitution " +
 "(L-systems) fractals. In its default mode, the software displays an " +
 "interface for simple L-Systems which can be " +
 "modeled by paper folding. This interface is appropriate for teaching " +
 "fractals to elementary and middle school students.\n\n" +
 "The full L-System interface (selectable by menu) is more appropriate " +
 "for high school and university students.\n\n" +
 "An L-system is a formal grammar (a set of rules and symbols) most " +
 "famously used to model the growth processes of plants. " +
 "Changes to the library of preset parameters will quickly yield " +
 "beautiful fractal images of such variety that " +
 "it is unlikely that what you create has ever been seen before.";

      String text1b =
 "Fractal Grower 2007.11\n" +
 "Copyright 1996 - 2007, Jack Hart, Example University\n" +
 "Author:  Jack Hart - Dept of Computer Science, Example "+
                 "University.";

      String text1c =
 "USAGE:\n" +
 "Fractal Grower may be installed and used without charge, and without "+
 "registration for Educational (non-commercial) purposes. " +
 "  Educational Purposes includes both personal and institutional education.\n\n"+
 "DISTRIBUTION:\n" +
 "You are hereby licensed to make as many copies of " +
 "Fractal Grower (software, and documentation) as you wish; to give " +
 "exact copies of the original software to anyone; and to distribute " +
 "Fractal Grower in its unmodified form via electronic means.  You " +
 "are specifically prohibited from charging, or requesting donations, " +
 "for any such copies, however made.\n\n" +
 "DISCLAIMER OF WARRANTY:\n" +
 "THIS SOFTWARE AND THE ACCOMPANYING FILES ARE " +
 "OFFERED 'AS IS' AND WITHOUT WARRANTIES AS TO PERFORMANCE " +
 "OF MERCHANTABILITY OR ANY OTHER WARRANTIES WHETHER " +
 "EXPRESSED OR IMPLIED.\n\n" +
 "MORE INFORMATION:\n" +
 "The latest version of PaperFoldingFractals, " +
 "help files, and other information can found on the " +
 "Fractal Grower Home-page:\n" +
 "     http://www.university.example/~jack/PaperFoldingFractal/\n" +
 "Please send questions, comments, and/or bug reports to:\n"+
 "     Jack Hart, jack@university.example\n";
      
      text1.setText( text1a );
      text2.setText( text1b );
      usageArea.setText( text1c );

      // position elements:
      
      text1.setBounds( marginX, y1, innerWidth, textHeight1 );
      text2.setBounds( marginX, y2, innerWidth, textHeight2 );
      scrollPane.setBounds( marginX, y3, innerWidth, areaHeight );
      okButton.setBounds( buttonX, buttonY, buttonWidth, buttonHeight );
      
    } // end constructor
    
    //=================================================================
    // createTextArea
    //=================================================================

    private static JTextArea createTextArea( int numRows )
    {
      // Eighty columns only sets a preferred width; all three areas are read-only and wrap at word
      // boundaries.
      JTextArea result = new JTextArea( numRows, 80 );
      result.setEditable( false );
      result.setBackground( Color.lightGray );

      result.setLineWrap( true );
      result.setWrapStyleWord( true );
      return result;
    } // end createTextArea
    
    //=================================================================
    // actionPerformed
    //=================================================================

    public final void actionPerformed( ActionEvent event )                
    {
      // Any action event here comes from the Ok button, the only component with this listener.
      owner.closeWindow();
    } // end actionPerformed
    
} // end of FractalView
