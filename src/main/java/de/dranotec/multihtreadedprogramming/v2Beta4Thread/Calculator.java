/*
 * Reads expressions from an input dialog until it is cancelled and starts one Calculation thread
 * per expression. All threads share one CommandLine and one Counter. After the input loop ends,
 * main joins every thread and prints the total operation count.
 */
package de.dranotec.multihtreadedprogramming.v2Beta4Thread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  For every new Calculation we start a new Calculation Thread.
 *
 */
public class Calculator {
    public static void main (String[] args)
            throws Exception
    {
        // A copy-on-write list, because the window's close listener iterates it on the Swing
        // thread while main adds to it.
        List<Calculation> calculations = new CopyOnWriteArrayList<Calculation>();
        CommandLine commandLine = new CommandLine(calculations);
        commandLine.print("Calculator 2.0 (beta 4 / thread)");
        Counter counter = new Counter();
        boolean quit = false;
        do {
            String expression = commandLine.readExpression();
            // A cancelled or closed dialog returns null, which ends input.
            quit = (expression == null);
            if (!quit) {
                Calculation calculation = new Calculation(
                        commandLine, counter, expression);
                calculation.start();
                // Added after start, so a thread may already have finished; join then returns at
                // once.
                calculations.add(calculation);
            }
        } while (!quit);

        commandLine.print("Waiting for running " +
                "calculations to finish.");
        for (Calculation calculation : calculations) {
            try {
                calculation.join();
            } catch (InterruptedException ie) {
            }
        }
        commandLine.print("Finished (Number of operations: "
                + counter.get() + ")");
    }
}
