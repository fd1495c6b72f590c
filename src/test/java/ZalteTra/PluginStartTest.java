/*
 * Opens the dialog and looks at the shown window. The menu command must show a visible dialog
 * titled ZalteTra, and training mode must select the training button and show the label for the
 * classifier to write.
 */
package ZalteTra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gui.DialogTraining;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

public class PluginStartTest {

    /**
     * Returns the first visible dialog titled ZalteTra among all windows of the JVM, or null when
     * none is shown.
     */
    private static Window shownDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && "ZalteTra".equals(((Dialog) window).getTitle()) && window.isVisible()) {
                return window;
            }
        }
        return null;
    }

    /**
     * Searches the component tree depth first; the or-assignment keeps a match from any branch
     * while every child is still visited.
     */
    private static boolean holds(Component component, Predicate<Component> check) {
        boolean found = check.test(component);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found |= holds(child, check);
            }
        }
        return found;
    }

    @Test
    public void theMenuCommandOpensTheDialog() {
        new ZalteTra_Plugin().run("");
        Window dialog = shownDialog();
        assertNotNull(dialog);
        dialog.dispose();
    }

    @Test
    public void aTrainingDefaultSelectsTrainingAndAClassifierToSave() {
        new DialogTraining(new Parameters(), RunningMode.TRAINING);
        Parameters.resizeOnRead = false;
        Window dialog = shownDialog();
        // Disposing first closes the window even if an assertion then fails; its components stay
        // in place for the search.
        dialog.dispose();
        assertTrue(holds(dialog, c -> c instanceof AbstractButton && ((AbstractButton) c).isSelected()
                && StrDefs.TRAINING.equals(((AbstractButton) c).getText())));
        assertTrue(holds(dialog, c -> c instanceof JLabel && StrDefs.CLASSIFIER_WRITE.equals(((JLabel) c).getText())));
    }
}
