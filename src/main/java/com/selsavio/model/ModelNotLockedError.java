package com.selsavio.model;

/**
 * Thrown when a model entry is written without holding its lock.
 */
public class ModelNotLockedError extends Error {
    /**
     * As an Error, this passes through catch (Exception) blocks.
     */
    private static final long serialVersionUID = 1L;

}
