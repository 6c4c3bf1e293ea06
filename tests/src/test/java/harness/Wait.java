/*
 * Blocks the calling thread, rechecking the condition every 100 ms, and throws an AssertionError
 * naming what once 30 seconds pass without it holding.
 */
package harness;

import java.util.function.BooleanSupplier;

/** Polls a condition for up to 30 s. */
public class Wait {
    public static void until(Object what, BooleanSupplier condition) throws InterruptedException {
        long end= System.currentTimeMillis()+30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis()>end)
                throw new AssertionError("timed out waiting until "+what);
            Thread.sleep(100);
        }
    }
}
