package storage

/**
 * Where the app keeps its files.
 */
interface Storage
