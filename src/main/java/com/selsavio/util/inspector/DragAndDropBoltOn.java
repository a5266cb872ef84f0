/*
 * Adds move-only drag and drop of order items to one SWT control, with OrderItemsTransfer on both
 * ends. A DragAndDropFinder maps each event to the dragged object, which must be an OrderItem
 * array, and to a drop target. A drag start stores that array and draws a label image; dragSetData
 * converts the items into wrappers carrying their trueid and primary key. A drop on an OrderBox
 * finds the order through the first wrapper and, under that order's lock, moves one unit of each
 * matching item into the box.
 */
package com.selsavio.util.inspector;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderItemsTransfer;
import com.selsavio.data.OrderItemsTransfer.OrderItemWrapper;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.ui.Colors;
import com.selsavio.ui.orders.OrdersComposite;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class DragAndDropBoltOn {

	public interface DragAndDropFinder {
		public Object getDragItem(Event e);
		public Object getDropTarget(Event e);
	}
	
	private DragSource dragSource;
	private DropTarget dropTarget;
	private Control control;
	private DragAndDropFinder dragAndDropFinder;
	/**
	 * Array captured at drag start and read again in handleDragSetData.
	 */
	private Object dragItem;
	private Image itemIcon;
	/**
	 * Owned here; disposed before each new drag image is drawn.
	 */
	private Image dragImage;
	
	public DragAndDropBoltOn(Control control, DragAndDropFinder dragAndDropAdapter) {
		this.control = control;
		this.dragAndDropFinder = dragAndDropAdapter;
		itemIcon = SWTResourceManager.getImage(OrdersComposite.class, "sale_24.png");
		initDragAndDrop();
	}
	
	protected void initDragAndDrop() {
		// The source and target are created only once; a second call throws.
		if (dropTarget != null || dragSource != null)
			throw new IllegalStateException("SWT can't reset DND");
		dragSource = new DragSource(control, DND.DROP_MOVE);
		Transfer[] types = new Transfer[] {OrderItemsTransfer.getInstance()};
		dragSource.setTransfer(types);
		dragSource.addDragListener(new DragSourceListener() {
			public void dragFinished(DragSourceEvent event) {
				handleDragEnd(event);
			}

			public void dragSetData(DragSourceEvent event) {
				handleDragSetData(event);
			}

			public void dragStart(DragSourceEvent event) {
				handleDragStart(event);
			}
		});
		dropTarget = new DropTarget(control, DND.DROP_MOVE);
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(new DropTargetAdapter() {

			@Override
			public void dragOver(DropTargetEvent typedEvent) {
				// Scroll and expand feedback is always set; select feedback is added only over an
				// item for which the finder returns a target.
				typedEvent.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
				if (typedEvent.item == null) return;
				Event e = getUntypedEvent(typedEvent);
				Object dropTarget = dragAndDropFinder.getDropTarget(e);
				if (dropTarget == null) return;
				if (e.data instanceof OrderItem) {
					
				}
				typedEvent.feedback |= DND.FEEDBACK_SELECT;
			}

		});
		Callback.add(dropTarget, DND.Drop, this, "handleDrop");
	}

	/**
	 * Copies a typed event into an untyped Event so the finder can take a single event type.
	 */
	Event getUntypedEvent(DropTargetEvent typedEvent) {
		Event e = new Event();
		e.widget = typedEvent.widget;
		e.item = typedEvent.item;
		e.detail = typedEvent.detail;
		e.data = typedEvent.data;
		return e;
	}

	Event getUntypedEvent(DragSourceEvent typedEvent) {
		Event e = new Event();
		e.widget = typedEvent.widget;
		e.detail = typedEvent.detail;
		e.data = typedEvent.data;
		return e;
	}

	private void handleDragStart(DragSourceEvent event) {
		// Get the selected order item under the click
		dragItem = dragAndDropFinder.getDragItem(getUntypedEvent(event));
		// Drags that start on nothing, or on anything other than an OrderItem array, are
		// cancelled.
		if (dragItem == null) {
			event.doit = false;
			return;
		}
		if (!(dragItem instanceof OrderItem[])) {
			event.doit = false;
			return;
		}
		generateDragImage(dragItem);
		if (dragImage != null)
			event.image = dragImage;
	}

	private void generateDragImage(Object dragItem) {
		if (dragImage != null) {
			dragImage.dispose();
			dragImage = null;
		}

		if (dragItem instanceof OrderItem[]) {
			OrderItem[] items = (OrderItem[])dragItem;
			String part = null;
			// One item is labelled with its part number; more are labelled with a count, e.g. "3
			// items".
			if (items.length == 1)
				part = items[0].getPartNumber().toString("Order Item");
			else
				part = items.length + " items";
			final int MARGIN = 4;
			// A throwaway 10x10 image provides a GC for measuring the text and is disposed right
			// away.
			Image measureImage = new Image(control.getDisplay(), 10, 10);
			GC gc = new GC(measureImage);
			Point partExtent = gc.stringExtent(part);
			gc.dispose();
			measureImage.dispose();

			// Icon and text are laid out in a row with 4 px margins; e.g. a 24x24 icon and 50 px
			// of text give 4+24+4+50+4 = 86 wide and 4*2+24 = 32 high.
			final int WIDTH = MARGIN + itemIcon.getBounds().width + MARGIN + partExtent.x + MARGIN;
			final int HEIGHT = MARGIN * 2 + itemIcon.getBounds().height;
			dragImage = new Image(control.getDisplay(), WIDTH, HEIGHT);
			gc = new GC(dragImage);
			gc.setBackground(Colors.getInstance().DRAG_BACKGROUND);
			gc.fillRectangle(0, 0, WIDTH, HEIGHT);
			gc.setForeground(Colors.getInstance().DRAG_BORDER);
			gc.drawRectangle(0, 0, WIDTH - 1, HEIGHT - 1);
			gc.drawImage(itemIcon, MARGIN, MARGIN); 
			gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			// Centers the text vertically: HEIGHT/2 minus half the text height.
			gc.drawString(part, MARGIN + itemIcon.getBounds().width + MARGIN, HEIGHT / 2 - partExtent.y / 2, true); 
			gc.dispose();
		}
	}

	private void handleDragSetData(DragSourceEvent event) {
		// Relies on handleDragStart having accepted an OrderItem array; -1L is passed to asLong
		// for both ids.
		OrderItem[] items = (OrderItem[])dragItem;
		OrderItemWrapper[] wrappers = new OrderItemWrapper[items.length]; 
		for (int i = 0; i < items.length; i++) {
			OrderItem item = items[i];
			wrappers[i] = new OrderItemWrapper(item.getTrueid().asLong(-1L), item.getPk().asLong(-1L));
		}
		event.data = wrappers;
	}

	private void handleDragEnd(DragSourceEvent event) {
	}
	
	private void handleDrop(Event e) {
		if (e.data == null) {
			e.detail = DND.DROP_NONE;
			return;
		}
		
		OrderItemWrapper[] itemWrappers = (OrderItemWrapper[])e.data;
		// Drops that are not over an item are refused.
		if (e.item == null) {
			e.detail = DND.DROP_NONE;
			return;
		}
		
		Object targetObject = dragAndDropFinder.getDropTarget(e);
		
		if (targetObject == null || !(targetObject instanceof OrderBox)) {
			e.detail = DND.DROP_NONE;
			return;
		}
		// The target is a box; find the order of the dragged items
		
		OrderItemWrapper firstItem = itemWrappers[0];
		// The order is looked up through the first wrapper's trueid, and every item is then
		// searched in that single order.
		Order order = OrderBuffer.getInstance().getOrderByPK(firstItem.trueid);
		if (order == null) {
			e.detail = DND.DROP_NONE;
			return;
		}
		// Find the customer order item
		
		for (OrderItemWrapper wrapper : itemWrappers) {
			// If any item fails, the loop stops with DROP_NONE; items moved in earlier passes stay
			// moved.
			OrderItem orderItem = findCandidateItem(order, wrapper);
			
			if (orderItem == null) {
				e.detail = DND.DROP_NONE;
				return;
			}
			
			OrderBox destination = (OrderBox) targetObject;
			OrderBox source = orderItem.getBox();
		
			if (destination == source) {
				e.detail = DND.DROP_NONE;
				return;
			}
			
			// Items with a quantity below 1 have no unit to move, so the drop is refused.
			if (orderItem.getQuantity().asInt() < 1) {
				e.detail = DND.DROP_NONE;
				return;
			}
			
			// The order lock is held only around the move and is released in finally, even if the
			// move throws.
			OrderBuffer.getInstance().getOrderLock(order);
			try {
				// Moves a single unit per item, whatever the item's quantity.
				orderItem.moveToBox(1, destination);
				e.detail = DND.DROP_TARGET_MOVE;
			} finally {
				OrderBuffer.getInstance().releaseOrderLock(order);
			}
		}
	}

	/**
	 * Matches on primary key; if several items match, the last one wins, and null is returned when
	 * none does.
	 */
	private OrderItem findCandidateItem(Order order, OrderItemWrapper itemWrapper) {
		OrderItem orderItem = null;
		for (OrderItem candidateItem : order.getItemsBag()) {
			if (candidateItem.getPk().asLong(-1L) == itemWrapper.itemPk) {
				orderItem = candidateItem;
			}
		}
		return orderItem;
	}

}
