/*
 * Holds the background color, text color and bold 16-point Arial font that Corner, Rule2 and Scale
 * paint with.
 */
package com.jaltelix.dzt.viewers;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

public class JComponentWithDefaults extends JComponent {

	private static final long serialVersionUID = 1L;

    //208, 208, 208
    protected static final Color BACKGROUNDCOLOR = new Color(0xd0d0d0);
    //48, 48, 48
    protected static final Color TEXTCOLOR = new Color(0x303030);
    protected static final Font BIGFONT = new Font("Arial", Font.BOLD, 16);
}
