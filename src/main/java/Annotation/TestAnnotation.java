/*
 * Entry point whose main is empty, so running it does nothing.
 */
package Annotation;

public class TestAnnotation {

    public static void main(String[] args) throws Exception {
    }

}
