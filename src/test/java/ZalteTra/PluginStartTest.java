package ZalteTra;

import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;

import org.junit.Test;

public class PluginStartTest {

    @Test
    public void theMenuCommandOpensTheDialog() {
        new ZalteTra_Plugin().run("");
        boolean shown = false;
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && "ZalteTra".equals(((Dialog) window).getTitle()) && window.isVisible()) {
                shown = true;
                window.dispose();
            }
        }
        assertTrue(shown);
    }
}
