package com.selsavio.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A model object with dirty tracking, revision counting, optional locking and
 * dependent children.
 */
public abstract class ModelEntry {
	/**
	 * revision is this entry's own count. recursiveRevision caches revision plus the children's
	 * recursive revisions.
	 */
	private transient boolean dirty = false;
	private transient long revision = 0;
	private transient long recursiveRevision = 0; // cached version
	private transient ReentrantLock lock = null;
	private transient ModelBuffer buffer = null;
	private ArrayList<ModelEntry> modelEntryDependentChildren = new ArrayList<ModelEntry>();
	private ModelEntry modelEntryDependentParent = null;

	public boolean isBuffered() {
		return buffer != null;
	}

	public void setBuffer(ModelBuffer newBuffer) {
		// Once a buffer is set it can be set again only to the same buffer. Setting null
		// afterwards also throws.
		if (isBuffered() && buffer != newBuffer) {
			throw new IllegalArgumentException(
					"The buffer of an order can't change in a model instance's lifetime.");
		}

		buffer = newBuffer;
	}

	public ModelBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Sets the lock; a dirty entry gets a new revision first.
	 */
	public synchronized void setLock(ReentrantLock lock) {
		// A dirty entry gets a new revision before the lock changes.
		if (dirty) {
			increaseRevision(1);
		}

		this.lock = lock;
	}

	/**
	 * Utility function to mark the entry modified after checking that it may
	 * be written.
	 */
	protected synchronized void set() {
		assertCanWrite();
		setDirty(true);
		increaseRevision(1);
		updateRecursiveRevision();
	}

	/**
	 * An entry that is buffered or has a lock may only be written while the
	 * current thread holds that lock. The same check applies to the parent
	 * chain.
	 */
	private synchronized void assertCanWrite() {
		// An entry with neither buffer nor lock is freely writable. A buffered entry with no lock
		// always fails.
		if ((isBuffered() || lock != null)
				&& (lock == null || !lock.isHeldByCurrentThread())) {
			throw new ModelNotLockedError();
		}

		if (modelEntryDependentParent != null) {
			modelEntryDependentParent.assertCanWrite();
		}
	}

	/**
	 * @param dirty
	 *            True to mark this entry dirty, false to mark it clean.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * @param dirty
	 *            True to mark this entry and all dependent children dirty,
	 *            false to mark them clean.
	 */
	public void setDirtyRecursive(boolean dirty) {
		setDirty(dirty);

		for (ModelEntry entry : getModelEntryDependentChildren()) {
			entry.setDirtyRecursive(dirty);
		}
	}

	public boolean isDirty() {
		return isDirty(true);
	}

	public boolean isDirtySpecific() {
		return dirty;
	}

	/**
	 * @return True if the entry is dirty, or, when recursive, if any dependent
	 *         child is dirty.
	 */
	public boolean isDirty(boolean recursive) {
		List<ModelEntry> children;
		synchronized (this) {
			if (dirty)
				return true;

			if (!recursive)
				return false;

			children = new ArrayList<ModelEntry>(getModelEntryDependentChildren());
		}

		for (ModelEntry entry : children) {
			if (entry.isDirty())
				return true;
		}

		return false;
	}

	public long getRevision() {
		return recursiveRevision;
	}

	/**
	 * Recompute the cached revision from this entry and its children, then
	 * propagate it to the parent.
	 */
	private synchronized void updateRecursiveRevision() {
		recursiveRevision = revision;

		for (ModelEntry entry : getModelEntryDependentChildren()) {
			recursiveRevision += entry.getRevision();
		}

		if (modelEntryDependentParent != null) {
			modelEntryDependentParent.updateRecursiveRevision();
		}
	}

	protected List<ModelEntry> getModelEntryDependentChildren() {
		return modelEntryDependentChildren;
	}

	protected synchronized void addModelEntryDependentChild(ModelEntry child) {
		if (child == null) {
			throw new IllegalArgumentException("null child");
		}

		child.modelEntryDependentParent = this;
		modelEntryDependentChildren.add(child);
		updateRecursiveRevision();
	}

	/**
	 * Children are matched by identity. The child's revision is added to this entry's own, so the
	 * total does not fall when it leaves.
	 */
	protected synchronized void removeModelEntryDependentChild(ModelEntry child) {
		for (int i = 0; i < modelEntryDependentChildren.size(); i++) {
			if (modelEntryDependentChildren.get(i) == child) {
				modelEntryDependentChildren.get(i).modelEntryDependentParent = null;
				modelEntryDependentChildren.remove(i);
				increaseRevision(child.getRevision());
				return;
			}
		}

		throw new IllegalArgumentException("child never added");
	}

	protected synchronized void clearModelEntryDependentChildren() {
		// Each child's revision is folded into this entry's own before the list is replaced.
		for (ModelEntry child : modelEntryDependentChildren) {
			increaseRevision(child.getRevision());
			child.modelEntryDependentParent = null;
		}

		modelEntryDependentChildren = new ArrayList<ModelEntry>();
		updateRecursiveRevision();
	}

	private synchronized void increaseRevision(long revision) {
		this.revision += revision;
		updateRecursiveRevision();
	}
}
