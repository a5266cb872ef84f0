/*
 * Saves a TreeViewer's expansion and scroll state by child position instead of element identity,
 * so it can be reapplied after the elements are replaced. memorize walks every element through the
 * content provider into a tree of StateNodes, and memorizeScroll records the index path to the top
 * visible item. restore walks the current elements in the same order, expands those whose node was
 * expanded, then scrolls. Both walks skip null elements without counting them, so positions stay
 * aligned.
 */
package com.selsavio.util.gui;

import com.selsavio.util.Native;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A utility class to save and restore the state of a treeviewer.<br />
 * <br />
 * One problem with this is that ALL elements get visited!  So memorize() will be
 * a heavy operation on large lists.<br />
 */
public class ElementIndependentTreeViewState implements Serializable {
	
	private static final long serialVersionUID = 2L;

	/**
	 * One node per sibling position; children are indexed the same way as the viewer's children.
	 */
	private static class StateNode implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		private boolean expanded = false;
		private ArrayList <StateNode> children =
			new ArrayList <StateNode> ();
	}
	
	private StateNode root = null;
	/**
	 * Index at each level down to the top visible item; stays null until a top item is found.
	 */
	private ArrayList <Integer> topPath = null;
	
	public ElementIndependentTreeViewState() {
		this.root = new StateNode();
	}
	
	public void memorizeScroll(TreeViewer tree) {
		if(tree.getInput() == null)
			return;
		ArrayList <Integer> newTopPath = getTopPath(tree.getTree().getItems());
		if(newTopPath != null)
			topPath = newTopPath;
	}
	
	private ArrayList <Integer> getTopPath(TreeItem items[]) {
		if(items.length == 0) {
			// a leaf...
			return null;
		}
		ArrayList <Integer> myPath = new ArrayList <Integer> ();
		for(int i = 0; i < items.length; i++) {
			// An item counts as top when its bounds start at or below y = 0 (1 on Mac); with rows
			// at y = -40, -20, 0 the path is [2]. An expanded item above the top is searched for a
			// visible descendant.
			if(items[i].getBounds().y >= (Native.isMac() ?  1 : 0)) {
				myPath.add(i);
				return myPath;
			}
			if(items[i].getExpanded()) {
				ArrayList <Integer> subPath = getTopPath(items[i].getItems());
				if(subPath != null) {
					myPath.add(i);
					myPath.addAll(subPath);
					return myPath;
				}
			}
		}
		return null;
	}
	
	private void restoreScroll(TreeViewer tree) {
		if(topPath == null)
			return;
		TreeItem items[] = tree.getTree().getItems();
		TreeItem topItem = null;
		for(Integer levelIndex : topPath) {
			// A stored index beyond the current list is clamped to the last item and the walk
			// stops, so path [5] over 3 items picks index 2.
			if(levelIndex < items.length) {
				topItem = items[levelIndex];
				items = topItem.getItems();
				continue;
			}
			if(items.length != 0)
				topItem = items[Math.min(items.length -1, levelIndex)];
			break;
		}
		if(topItem != null)
			tree.getTree().setTopItem(topItem);
	}
	
	public void memorize(TreeViewer tree) {
		if(tree.getInput() == null)
			return;
		ITreeContentProvider cp = (ITreeContentProvider) tree.getContentProvider();
		// The root is reused, so memorizing again updates and extends nodes but never removes
		// them.
		memorizeToNode(tree, cp.getElements(tree.getInput()), root);
	}
	
	protected String debugFormat(String prefix, StateNode node) {
		String r = (node.expanded ? "Y" : "N");
		if(!node.expanded || node.children.size() <= 0) {
			return r;
		}
		
		r += ": [\n";
		for(int i = 0; i < node.children.size(); i++) {
			r += prefix +  i + " => "  + debugFormat("  " + prefix, node.children.get(i)) + "\n";
		}
		return r + prefix + "]";
	}
	
	private void memorizeToNode(TreeViewer tree, Object elements[], StateNode node) {
		ITreeContentProvider cp = (ITreeContentProvider) tree.getContentProvider();
		int c = 0;
		for(Object element : elements) {
			if(c == node.children.size())
				node.children.add(new StateNode());
			StateNode countedNode = node.children.get(c);
			if(element != null) {
				// Save contents
				countedNode.expanded = tree.getExpandedState(element);
				if(cp.hasChildren(element))
					memorizeToNode(tree, cp.getChildren(element), countedNode);
				c++;
			}
		}
	}

	public void restore(TreeViewer treeViewer) {
		ITreeContentProvider cp = (ITreeContentProvider) treeViewer.getContentProvider();
		ArrayList <Object> result = new ArrayList <Object> ();
		rememberExpandedElements(treeViewer, cp.getElements(treeViewer.getInput()), root, result);
		treeViewer.setExpandedElements(result.toArray());
		restoreScroll(treeViewer);
	}
	
	private void rememberExpandedElements(TreeViewer tree,
			Object elements[], StateNode node, ArrayList <Object> result) {
		ITreeContentProvider cp = (ITreeContentProvider) tree.getContentProvider();
		int c = 0;
		for(Object element: elements) {
			if(element == null)
				continue;
			// Positions with no stored node get a fresh collapsed node, so new elements and their
			// subtrees stay collapsed.
			StateNode countedNode = new StateNode();
			if(c < node.children.size())
				countedNode =  node.children.get(c);
			if(countedNode.expanded)
				result.add(element);
			if(cp.hasChildren(element))
				rememberExpandedElements(tree, cp.getChildren(element), countedNode, result);
			c++;
		}
	}
}
