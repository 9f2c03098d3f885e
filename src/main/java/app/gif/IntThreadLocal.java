/*
 * Each thread's value starts as boxed Integer 0 until set.
 */
package app.gif;

public final class IntThreadLocal extends ThreadLocal {
    @Override
    public final Object initialValue() {
        return 0;
    }
}
