/**
 * Holds one colour as separate red, green and blue integer fields.
 */
final class Rgb {
    int red;
    int green;
    int blue;
}
