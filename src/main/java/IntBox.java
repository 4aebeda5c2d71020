/**
 * Wraps a single mutable int in a public field that any holder can read or overwrite.
 */
final class IntBox {
    public int value;
}
