/*
 * Shows a Swing window whose text area collects output from all calculation threads and reads
 * input through a modal dialog. Closing the window disposes it and interrupts every calculation in
 * the shared list. That aborts any Ackermann computation in progress and makes its thread report
 * "Calculation aborted."
 */
package de.dranotec.multihtreadedprogramming.v2Beta4Thread;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class CommandLine {

    private final JFrame frame;

    private final JTextArea textArea;

    private final List<Calculation> calculations;

    public CommandLine (List<Calculation> calculations) {
        frame = new JFrame("Results");
        textArea = new JTextArea();
        this.calculations = calculations;
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing (WindowEvent e) {
                super.windowClosing(e);
                // Iterates the list main is still filling, so only calculations added before the
                // close are interrupted.
                for (Calculation calculation : calculations) {
                    calculation.interrupt();
                }
            }
        });
        frame.getContentPane().add(new JScrollPane(textArea));
        frame.setSize(400, 400);
        frame.setVisible(true);
    }

    public String readExpression () {
        return JOptionPane.showInputDialog("Expression");
    }

    public synchronized void print (Object value) {
        textArea.append(value.toString() + "\n");
    }

    /**
     * Synchronized on this instance, like print, so the four appends of one result are not
     * interleaved with output from other threads.
     */
    public synchronized void printResult (String expression,
                                          Object value) {
        textArea.append("The result of the expression: \n");
        textArea.append("\t" + expression + "\n");
        textArea.append("is \n");
        textArea.append("\t" + value + "\n \n");
    }
}
