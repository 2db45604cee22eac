/*
 * Drives the calculator's Swing interface end to end as a user would. Each test starts
 * Calculator.main on a separate thread and waits for the "Results" frame. It then answers
 * successive "Expression" dialogs by filling the text field and clicking OK, and finally presses
 * Cancel so main returns and the results text area can be checked. Window lookups poll
 * Window.getWindows every 50 ms up to 200 times, about ten seconds, and component lookups walk the
 * component tree recursively. The main and results fields are set in start and cleaned up in stop.
 */
package de.dranotec.multihtreadedprogramming.v2Beta4Thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs Calculator.main on its own thread and works its real "Results" window and "Expression"
 * dialog, as a user would. Needs a display (xvfb-run -a).
 */
public class CalculatorTest {

    private Thread main;

    private JFrame results;

    @Before
    public void start () throws Exception {
        // Main runs off the test thread so the test can keep working the dialogs; checked
        // exceptions are wrapped because a Runnable lambda cannot throw them.
        main = new Thread(() -> {
            try {
                Calculator.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        main.start();
        // Blocks until the frame is visible, failing with an AssertionError after about ten
        // seconds.
        results = showing(JFrame.class, frame -> "Results".equals(frame.getTitle()));
    }

    @After
    public void stop () throws Exception {
        // Disposal runs on the event dispatch thread; a disposed frame is no longer showing, so
        // the next test's lookup finds only its own frame.
        SwingUtilities.invokeAndWait(() -> results.dispose());
    }

    @Test
    public void startEnterQuit () throws Exception {
        answer("3 4 + 2 *");
        answer("8 2 -");
        String text = quit();
        assertTrue(text, text.startsWith("Calculator 2.0 (beta 4 / thread)\n"));
        assertTrue(text, text.contains(result("3 4 + 2 *", "14")));
        assertTrue(text, text.contains(result("8 2 -", "6")));
        // The expected count of 3 equals the operators in the two expressions: + and * in the
        // first, - in the second.
        assertTrue(text, text.contains("Waiting for running calculations to finish.\n"
                + "Finished (Number of operations: 3)\n"));
    }

    @Test
    public void ackermann () throws Exception {
        answer("2 3 a");
        assertTrue(quit().contains(result("2 3 a", "9")));
    }

    @Test
    public void badExpressionsGiveAMessage () throws Exception {
        answer("2 3 x");
        answer("5 +");
        answer("8 0 /");
        answer("");
        answer("99999999999999999999 1 +");
        String text = quit();
        assertTrue(text, text.contains(result("2 3 x", "Not available.")));
        assertTrue(text, text.contains(result("5 +", "Invalid expression.")));
        assertTrue(text, text.contains(result("8 0 /", "Division by zero.")));
        assertTrue(text, text.contains(result("", "Invalid expression.")));
        assertTrue(text, text.contains(result("99999999999999999999 1 +", "Number too large.")));
        assertTrue(text, text.contains("Finished (Number of operations: 3)"));
    }

    @Test
    public void closingResultsAbortsCalculation () throws Exception {
        answer("4 2 a");
        waitFor("Starting calculation of: 4 2 a");
        dialog(); // the next dialog shows once main has added the calculation to the list
        // Sends the same event a click on the frame's close box produces, on the event dispatch
        // thread.
        SwingUtilities.invokeAndWait(() -> results.dispatchEvent(
                new WindowEvent(results, WindowEvent.WINDOW_CLOSING)));
        waitFor(result("4 2 a", "Calculation aborted."));
        quit();
    }

    private static String result (String expression, String value) {
        return "The result of the expression: \n\t" + expression + "\nis \n\t" + value + "\n";
    }

    private String quit () throws Exception {
        // Null selects the Cancel button, which the test relies on to end main; join then waits at
        // most ten seconds.
        answer(null);
        main.join(10000);
        assertFalse("Calculator.main did not return", main.isAlive());
        return text();
    }

    /** Types the expression into the open "Expression" dialog and presses OK, or Cancel for null. */
    private static void answer (String expression) throws Exception {
        JDialog dialog = dialog();
        // Labels are looked up through UIManager keys so they match the current look and feel's
        // button texts.
        String button = expression == null
                ? "OptionPane.cancelButtonText" : "OptionPane.okButtonText";
        SwingUtilities.invokeAndWait(() -> {
            if (expression != null) {
                find(dialog, JTextField.class).setText(expression);
            }
            // Every button whose text matches the label is clicked.
            for (AbstractButton b : all(dialog, AbstractButton.class)) {
                if (b.getText().equals(UIManager.getString(button))) {
                    b.doClick();
                }
            }
        });
    }

    private static JDialog dialog () throws Exception {
        // The dialog is recognised by its option pane's message rather than by its title.
        return showing(JDialog.class,
                dialog -> "Expression".equals(find(dialog, JOptionPane.class).getMessage()));
    }

    private static <T extends Window> T showing (Class<T> type, Predicate<T> wanted)
            throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // isShowing skips hidden and disposed windows.
                if (type.isInstance(window) && window.isShowing() && wanted.test(type.cast(window))) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    private String text () {
        return find(results, JTextArea.class).getText();
    }

    private void waitFor (String expected) throws Exception {
        // Polls at most 200 times, 50 ms apart, until the text appears.
        for (int i = 0; i < 200 && !text().contains(expected); i++) {
            Thread.sleep(50);
        }
        // On timeout the full results text becomes the failure message.
        assertTrue(text(), text().contains(expected));
    }

    private static <T> T find (Container container, Class<T> type) {
        // Returns the first match in depth-first order and throws IndexOutOfBoundsException when
        // there is none.
        return all(container, type).get(0);
    }

    /**
     * Pre-order traversal: a matching container is added before its own matching descendants.
     */
    private static <T> List<T> all (Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
