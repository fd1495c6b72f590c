package gui.components;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel holding a group of buttons.
 */
public class ButtonGrp extends JPanel {

    private static final long serialVersionUID = 1L;

    // Two buttons side by side
    public void hSetup(JButton left, JButton right) {
        setup(new GridLayout(1, 2), left, right);
    }

    // Two buttons one above the other
    public void vSetup(JButton top, JButton bottom) {
        setup(new GridLayout(2, 1), top, bottom);
    }

    /**
     * The grid has two cells; the order of adding puts first at left or top.
     */
    private void setup(GridLayout layout, JButton first, JButton second) {
        setLayout(layout);
        add(first);
        add(second);
    }
}
