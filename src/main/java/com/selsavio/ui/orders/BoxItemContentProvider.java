/*
 * Feeds an order tree with one order's visible boxes as roots and each box's items as their
 * children. The roots come from the first primary key the options controller reports, looked up in
 * the order buffer; the viewer's input is not used.
 */
package com.selsavio.ui.orders;

import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.util.Bag;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BoxItemContentProvider implements ITreeContentProvider{
	/* Data members */
	private final OrderOptionsController controller;
	

	/* Construction */
	public BoxItemContentProvider(OrderOptionsController controller) {
		this.controller = controller;
	}
	
	@Override
	public void dispose() {
		
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
		
	}

	@Override
	public Object[] getChildren(Object element) {
		if(element instanceof OrderBox) {
			OrderBox b = (OrderBox) element;
			// The bag is copied element by element, so a box has children here exactly when
			// hasChildren sees a non-empty bag.
			Bag<OrderItem> items = b.getItemsBag();
			assert items != null;
			OrderItem[] arrayItems = new OrderItem[items.size()];
			for(int i = 0; i < items.size(); i++) {
				arrayItems[i] = items.get(i);
				assert arrayItems[i] != null;
			}
			return arrayItems;
		}
		else
			return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if(element instanceof OrderItem) {
			// Items point back to their box, so the viewer can walk from an item up to its root.
			OrderBox box = ((OrderItem) element).getBox();
			assert box != null;
			return box;
		}
		else
			return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if(element instanceof OrderBox) {
			OrderBox b = (OrderBox) element;
			return b.getItemsBag().size() > 0;
		}
		else
			return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		long[] inputs = controller.getOrderPKs();
		if(inputs.length == 0)
			return new Object[0];
		
		long pk = inputs[0];
		Order o = OrderBuffer.getInstance().getOrderByPK(pk);
		// An empty key list or a key the buffer cannot resolve both leave the tree empty.
		if(o == null)
			return new Object[0];
		
		OrderBox[] boxes = o.getVisibleBoxes();
		assert boxes != null;
		return boxes;
		
	}

	
}
