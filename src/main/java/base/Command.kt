package base

/**
 * An action to run later.
 */
abstract class Command : Runnable
