/*
 * Counts operations across all calculation threads; both methods lock this instance.
 */
package de.dranotec.multihtreadedprogramming.v2Beta4Thread;

class Counter {

    private long value = 0;

    public synchronized void increment () {
        ++value;
    }

    public synchronized long get () {
        return value;
    }

}
