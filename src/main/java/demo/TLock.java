/*
 * Starts two threads that each call setA and then setB. Both methods are static synchronized, so
 * they share the TLock class monitor and only one call runs at a time. Each call prints five lines
 * a second apart, so the four calls run one after another for about twenty seconds in all.
 */
package demo;

public class TLock {

    private static Object lockA = new Object();
    private static Object lockB = new Object();

    public static void main(String[] args) {

        Thread t1 = new Thread(() -> {
            setA("T1");
            setB("T1");
        });
        Thread t2 = new Thread(() -> {
            setA("T2");
            setB("T2");
        });
        t1.start();
        // Which thread enters setA first depends on scheduling, not on start order.
        t2.start();
    }

    private synchronized static void setA(String name) {
        for (int i = 0; i < 5; i++) {
            System.out.println("SET A : " + name);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
    }

    private synchronized static void setB(String name) {
        for (int i = 0; i < 5; i++) {
            System.out.println("SET B : " + name);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
    }
}
