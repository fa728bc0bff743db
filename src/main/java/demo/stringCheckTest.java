/*
 * Prints whether each sample string matches a name pattern: a letter, then one or more letters,
 * digits or underscores. A string must be at least two characters long to match.
 */
package demo;

public class stringCheckTest {

    public static void main(String[] args) {

    	// matches tests the whole string, so "A" and "a" print false, because the second group
    	// needs at least one more character.
    	System.out.println("A".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("a".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	// Prints false, because the first character must be a letter.
    	System.out.println("0123456789".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("AAAA".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("aaaa".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("Aaaa".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("aAAA".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("Aaa123".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("avb_aaa33322".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	// Prints false, because "%" is outside the allowed class; so is every line below that
    	// contains "!", "@", "#" or "$".
    	System.out.println("A1234567%".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("abcde01234!@#$%".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("ABCDE01234!@#$%".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("ABCDEabcde!@#$%".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	// Prints true: letters first, then letters and digits only.
    	System.out.println("ABCDEabcde01234".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("Aa0!".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    	System.out.println("ABCabc012!@#".matches("^([A-Za-z])([A-Za-z0-9_]+)$"));
    }
}
