// Simple gate to close and open

final class Gate {
    /**
     * Starts open: awaitReady returns at once until setReady(false).
     */
    private boolean ready = true;

    synchronized void setReady(boolean ready) {
        this.ready = ready;
        // Wakes one waiter, which rechecks ready in its loop.
        notify();
    }

    synchronized void awaitReady() {
        while (!ready) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }
}
