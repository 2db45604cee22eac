/*
 * Evaluates a whitespace-separated postfix expression on its own thread and reports the result or
 * an error through the shared CommandLine. Numbers are pushed on a stack, and each operator pops
 * two values and pushes the result. Every non-number token, even an unknown one, increments the
 * shared Counter before it is checked. Operator "a" runs a recursive Ackermann function that
 * checks the interrupt flag on every call, so interrupting this thread ends a long run.
 */
package de.dranotec.multihtreadedprogramming.v2Beta4Thread;

import java.util.Stack;
import java.util.StringTokenizer;

class Calculation extends Thread {
    private final Counter counter;
    private final CommandLine commandLine;
    private final String expression;

    public Calculation (
            CommandLine commandLine,
            Counter counter,
            String expression)
    {
        this.counter = counter;
        this.commandLine = commandLine;
        this.expression = expression;
    }

    public void run () {
        long l, r, t;
        commandLine.print("Starting calculation of: "
                + expression);
        Stack<Long> stack = new Stack<Long>();
        StringTokenizer stringTokenizer = new
                StringTokenizer(expression);
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            // Only unsigned digit runs count as numbers, so a token like "-3" takes the operator
            // branch and ends as "Not available." once two values are on the stack.
            if (token.matches("\\d+")) {
                try {
                    // Digit strings beyond Long.MAX_VALUE, such as "9223372036854775808", make the
                    // Long constructor throw.
                    stack.push(new Long(token));
                } catch (NumberFormatException nfe) {
                    commandLine.printResult(expression,
                            "Number too large.");
                    return;
                }
            } else {
                counter.increment();
                if (stack.size() < 2) {
                    commandLine.printResult(expression,
                            "Invalid expression.");
                    return;
                }
                // The right operand is popped first, so "8 2 -" yields 8 - 2 = 6.
                r = stack.pop();
                l = stack.pop();
                if (token.equals("+")) {
                    t = l + r;
                } else if (token.equals("-")) {
                    t = l - r;
                } else if (token.equals("*")) {
                    t = l * r;
                } else if (token.equals("/")) {
                    // Checked first because long division by zero would throw an
                    // ArithmeticException.
                    if (r == 0) {
                        commandLine.printResult(expression,
                                "Division by zero.");
                        return;
                    }
                    // Integer division truncates toward zero, so "7 2 /" yields 3.
                    t = l / r;
                } else if (token.equals("a")) {
                    try {
                        t = a(l, r);
                    } catch (InterruptedException ie) {
                        commandLine.printResult(expression,
                                "Calculation aborted.");
                        return;
                    }
                } else {
                    commandLine.printResult(expression,
                            "Not available.");
                    return;
                }
                stack.push(t);
            }
        }
        // Only the top value is reported; for "1 2" the result is 2 and the 1 below it is ignored.
        commandLine.printResult(expression, stack.isEmpty()
                ? "Invalid expression." : stack.pop());
    }

    // Ackermann function; aborts with an InterruptedException once the thread is interrupted
    public long a (long m, long n)
            throws InterruptedException {
        if (isInterrupted()) {
            throw new InterruptedException();
        }
        if (m == 0) {
            return n + 1;
        } else if (n == 0) {
            return a(m - 1, 1);
        } else {
            return a(m - 1, a(m, n - 1));
        }
    }
}
