package com.selsavio.model;

/**
 * A buffer a model entry can belong to. Buffered entries may only be written
 * while their lock is held by the current thread.
 */
public abstract class ModelBuffer {

}
