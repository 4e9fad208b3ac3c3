package core;

/**
 * Thrown when a syntax-tree node is of a kind the checks do not know.
 */
public class IllegalShapeException extends RuntimeException {
}
