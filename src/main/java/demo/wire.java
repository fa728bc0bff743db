/*
 * An entry point with an empty body; running it does nothing.
 */
package demo;

public class wire {

    public static void main(String[] args) {
    }

}
