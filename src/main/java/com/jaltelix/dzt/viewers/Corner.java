/*
 * Paints its whole bounds in the shared background color and nothing else.
 */
package com.jaltelix.dzt.viewers;

import java.awt.Graphics;

public class Corner extends JComponentWithDefaults {

    protected void paintComponent(Graphics g) {
        g.setColor(BACKGROUNDCOLOR);
        g.fillRect( 0,  0, getWidth(),  getHeight());
    }
}
