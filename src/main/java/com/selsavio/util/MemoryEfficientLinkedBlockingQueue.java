/*
 * Declares no constructors, so only the no-argument one exists and the queue has
 * LinkedBlockingQueue's default capacity of Integer.MAX_VALUE.
 */
package com.selsavio.util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The blocking queue the program's worker threads take their work from.
 */
public class MemoryEfficientLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {
	private static final long serialVersionUID = 1L;
}
