/**
 * Pairs an integer index with a title string and holds no logic.
 */
final class ContentEntry {
    int index;
    String title;
}
