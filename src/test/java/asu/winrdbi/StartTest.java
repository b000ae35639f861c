package asu.winrdbi;

import static org.junit.Assert.*;

import javax.swing.JMenuBar;

import org.junit.Test;

public class StartTest {
    /** The main window opens with its menus and no frames; the window actions start off. */
    @Test
    public void mainWindowOpensWithMenusAndNoFrames() throws Exception {
        WinRDBI app = TestSupport.app();
        TestSupport.fresh();
        JMenuBar mb = app.getJMenuBar();
        assertEquals("File", mb.getMenu(0).getText());
        assertEquals(0, app.getFrameManager().getDesktopPane().getAllFrames().length);
        assertFalse(app.getAction("execute").isEnabled());
        assertFalse(app.getAction("addRelation").isEnabled());
        assertTrue(app.getAction("newDatabase").isEnabled());
    }
}
